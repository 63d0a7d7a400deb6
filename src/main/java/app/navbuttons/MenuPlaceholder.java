package app.navbuttons;

/**
 * marker argument of the MenuManager constructor used by its instance holder
 */
public class MenuPlaceholder {
}
