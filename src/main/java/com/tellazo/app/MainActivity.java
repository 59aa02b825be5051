/*
 * Swaps the screen's content among three fragments through a BottomNavigationView. The home,
 * search and bookmark items each replace the fragment in R.id.container and return true, so the
 * item shows as selected. Any other item starts CategoryActivity with no genre extra and returns
 * false, so the navigation keeps its previous selection.
 */
package com.tellazo.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Start screen: bottom navigation between the Home, Search and Bookmarks tabs, and a Genre item
 * that opens CategoryActivity with no genre.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        return showFragment(new BlankFragment());
                    case R.id.navigation_search:
                        return showFragment(new Blank2Fragment());
                    case R.id.navigation_bookmark:
                        return showFragment(new Blank3Fragment());
                    default:
                        startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                        return false;
                }
            }
        });
        // Only on first creation: after a restore the FragmentManager has already brought back the
        // fragment that was showing, and adding Home again would replace it.
        if (savedInstanceState == null) {
            showFragment(new BlankFragment());
        }
    }

    private boolean showFragment(Fragment fragment) {
        // commit is asynchronous, so the swap takes effect on a later main-thread pass; the tests
        // idle the looper before reading the container for this reason.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        return true;
    }
}
