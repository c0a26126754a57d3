package proj.unions.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

class RegCheckClickListener implements View.OnClickListener {
	private final Activity act;

	RegCheckClickListener(Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		// shows a dialog that is closed by its button
		new AlertDialog.Builder(act)
				.setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
				.show();
	}
}
