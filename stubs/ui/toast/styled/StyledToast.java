// Stand-in for the styled toast library the app calls (not served by any registry): a Toast with a
// green (success) or red (error) background.
package ui.toast.styled;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyledToast {

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, 0xFF2E7D32);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, 0xFFC62828);
    }

    private static Toast make(Context context, CharSequence message, int duration, int color) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(color);
        view.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
