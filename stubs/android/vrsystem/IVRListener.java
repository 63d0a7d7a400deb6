/*
 * Stand-in for the VR system's listener interface (android.vrsystem.IVRListener): the VR service
 * calls onCallback with a callback name and its arguments.
 */
package android.vrsystem;

import java.util.List;

public interface IVRListener {
    void onCallback(String callback, List list);

    abstract class Stub implements IVRListener {
    }
}
