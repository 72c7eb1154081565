package com.softnetactif.lib;

/** The venues profile_id has bookmarked (function 23). */
public class BookmarkActivity extends MoreDetailActivity {

    @Override
    protected int command() {
        return 23;
    }

    @Override
    protected String desc() {
        return "Bookmarks";
    }
}
