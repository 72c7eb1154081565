/*
 * Fragment whose only behaviour is showing the fragment_community layout.
 */
package com.bravivex.prayertime;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommunityFragment extends Fragment
{

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves it to the fragment manager to add the returned
        // view to the container.
        return inflater.inflate(R.layout.fragment_community,
                container, false);
    }
}
