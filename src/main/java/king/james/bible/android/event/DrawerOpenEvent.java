package king.james.bible.android.event;

/**
 * Posted when the side menu (drawer) is opened.
 */
public class DrawerOpenEvent {
}
