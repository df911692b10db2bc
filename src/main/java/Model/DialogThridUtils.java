/*
 * Builds and shows a text-only wait dialog and dismisses it later; the caller keeps the returned
 * Dialog and passes it back to closeDialog.
 */
package Model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

//等待动画
public class DialogThridUtils {

    public static Dialog showWaitDialog(Context context, String msg, boolean isTransBg, boolean isCancelable) {
        Dialog dialog = new Dialog(context);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setPadding(48, 48, 48, 48);
        dialog.setContentView(tv);
        // Transparent mode clears the window background and switches the text to white; otherwise
        // the default dialog look is kept.
        if (isTransBg) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tv.setTextColor(Color.WHITE);
        }
        dialog.setCancelable(isCancelable);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog mDialog) {
        // A null or already hidden dialog is ignored, so calling this twice or before any dialog
        // exists does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
