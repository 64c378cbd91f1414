/*
 * Starts MainActivity under Robolectric and checks the first screen: the home destination, its
 * pack list, and a three-item bottom bar with home selected.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.yogatraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeListWithTheBottomNavigation() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs posted work so navigation and the first fragment are in place before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.home, activity.navController.getCurrentDestination().getId());
        // The pack list's recycler view shows that the home fragment's layout is inflated.
        assertNotNull(activity.findViewById(R.id.pack_recycler_view));
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, navigation.getMenu().size());
        assertEquals(R.id.home, navigation.getSelectedItemId());
    }
}
