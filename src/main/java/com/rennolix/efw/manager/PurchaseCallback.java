package com.rennolix.efw.manager;

import unnamed.PurchaseListener;

/**
 * Answers the purchase SMS: success activates the full game; either way the player is told on
 * the label that the BUY action names ("screen|label").
 */
final class PurchaseCallback implements PurchaseListener {
    private final ActionHandler handler;

    PurchaseCallback(ActionHandler handler) {
        this.handler = handler;
    }

    public void onSuccess() {
        // The game is activated and saved before the player is told.
        Activation.getInstance().activate();
        tell("buy_ok");
    }

    public void onFailure() {
        tell("buy_failed");
    }

    private void tell(String text) {
        // For example, "activationscreen|buyinfo" becomes "activationscreen|buyinfo|buy_ok". No
        // item is passed as the source.
        new ActionHandler(null, "SETLABELTEXT", handler.actionArg + "|" + text).execute();
    }
}
