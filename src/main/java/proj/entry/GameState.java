/*
 * A state that, on entry, launches GameActivity with the bundle it was given as extras and then
 * posts SL_FINISH. Its other callbacks do nothing, handle reports every message as unhandled, and
 * showDialog returns no dialog.
 */
package proj.entry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.GameActivity;

public class GameState implements Constant, State {

    private Activity context;

    private Handler handler;

    private Logger logger;

    private Bundle bundle;

    public GameState(Activity context, Bundle bundle, Handler handler, Logger logger) {
        this.context = context;
        this.handler = handler;
        this.logger = logger;
        this.bundle = bundle;
    }

    @Override
    public void onEntry() {
        logger.debug("startActivity:Game");
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);

        // Posted only after startActivity, so the game activity is requested first.
        handler.sendEmptyMessage(SL_FINISH);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public boolean handle(Message msg) {
        return false;
    }

    @Override
    public Dialog showDialog(int id) {
        return null;
    }
}
