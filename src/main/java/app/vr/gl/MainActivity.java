package app.vr.gl;

import app.log.VrLogger;
import app.vr.presenter.ActivityHolder;
import app.vr.surface.SurfaceCallback;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

/**
 * The VR screen: started by the VR launcher on the VR display, it renders the scene into a full
 * screen surface through MainPresenter.
 */
public class MainActivity extends Activity implements ActivityHolder {
    private static final String TAG = "MainActivity";

    private MainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachActivity runs before isReady() and before any early finish, so the presenter has
        // the activity on every path.
        presenter = new MainPresenter();
        presenter.attachActivity(this);
        // The environment check decides whether this screen may run at all.
        if (!presenter.isReady()) {
            VrLogger.error(TAG, "environment not ready, finish.");
            finish();
            return;
        }
        // onStart runs before any surface exists. The SurfaceCallback then passes later surface
        // events to the same presenter.
        presenter.onStart();
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceCallback(presenter));
        setContentView(surfaceView);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @NonNull
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void dismiss() {
        finish();
    }
}
