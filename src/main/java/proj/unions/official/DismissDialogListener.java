/*
 * Dialog button handler that closes the dialog whose button was pressed and does nothing else.
 */
package proj.unions.official;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final RegCheckClickListener owner;
    
    DismissDialogListener(RegCheckClickListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
