/*
 * Hides the text-selection action popup of a MarkerTextBookView by reaching private Android widget
 * internals through reflection: TextView's editor, its selection cursor controller, that
 * controller's start handle, then the handle's action popup. A field or method missing from the
 * running platform throws, and the catch logs it and returns without effect.
 */
package king.james.bible.android.utils;

import android.util.Log;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import king.james.bible.android.view.MarkerTextBookView;

public class ActionSelectedPopupUtil {


  public static void hideActionSelectedPopup(MarkerTextBookView tv) {
    try {
      Field editorField = TextView.class.getDeclaredField("mEditor");
      editorField.setAccessible(true);
      Object editorObject = editorField.get(tv);
      Field cursorControllerField = Class.forName("android.widget.Editor").getDeclaredField("mSelectionModifierCursorController");
      cursorControllerField.setAccessible(true);
      Object SelectionModifierCursorController = cursorControllerField.get(editorObject);
      // Only the start handle's popup is hidden.
      hidePopup(SelectionModifierCursorController, "mStartHandle");
    } catch (Exception e) {
      Log.e("", e.getMessage(), e);
    }
  }

  private static void hidePopup(Object cursorController, String handleName) {
    if (cursorController != null) {
      try {
        Field mStartHandleField = cursorController.getClass().getDeclaredField(handleName);
        mStartHandleField.setAccessible(true);
        Object mStartHandleObject = mStartHandleField.get(cursorController);
        if (mStartHandleObject != null) {
          // getDeclaredField sees only fields declared on the exact class, so the popup field and
          // the hide method are looked up on the superclass of the runtime object.
          Field mActionPopupField =   mStartHandleObject.getClass().getSuperclass().getDeclaredField("mActionPopupWindow");
          mActionPopupField.setAccessible(true);
          Object mActionPopupObject = mActionPopupField.get(mStartHandleObject);
          if (mActionPopupObject != null) {
            Method hide = mActionPopupObject.getClass().getSuperclass().getDeclaredMethod("hide");
            hide.setAccessible(true);
            hide.invoke(mActionPopupObject);

            // After hide, the inner PopupWindow is shrunk to zero size and dismissed; a value that
            // is not a PopupWindow makes the cast throw, which the catch logs.
            Field mPopupWindowField = mActionPopupObject.getClass().getSuperclass().getDeclaredField("mPopupWindow");
            mPopupWindowField.setAccessible(true);
            Object mPopupWindowObject = mPopupWindowField.get(mActionPopupObject);
            ((PopupWindow) mPopupWindowObject).setWidth(0);
            ((PopupWindow) mPopupWindowObject).setHeight(0);
            ((PopupWindow) mPopupWindowObject).dismiss();
          }
        }
      } catch (Exception e) {
        Log.e("", e.getMessage(), e);
      }
    }
  }
}
