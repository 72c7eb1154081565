package com.softnetactif.lib;

/** The posts profile_id has saved (function 102). */
public class SavedActivity extends MoreDetailActivity {

    @Override
    protected int command() {
        return 102;
    }

    @Override
    protected String desc() {
        return "Saved posts";
    }
}
