// Stand-in for Firebase JobDispatcher's JobParameters (a retired library that needs the Play services
// host app, not had here): the extras a scheduled job carries.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    Bundle getExtras();
}
