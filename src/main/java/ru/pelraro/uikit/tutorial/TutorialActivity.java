/*
 * Sets up a screen whose toolbar acts as the action bar and shows the platform spinner as list
 * navigation in place of the title, starting on the first entry. Its options menu consumes the
 * tutorial action without doing anything else.
 */
package ru.pelraro.uikit.tutorial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.pelraro.uikit.R;

public class TutorialActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tutorial);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    // This is non-null because the toolbar was installed just above. No navigation listener is
    // passed, so choosing an entry triggers no callback.
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    actionBar.setListNavigationCallbacks(new DefaultSpinnerAdapter(getApplicationContext()), null);
    actionBar.setSelectedNavigationItem(0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.tutorial, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true marks the tutorial action as handled; any other item goes to the default
    // handling.
    if (item.getItemId() == R.id.tutorial_action) {
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }
}
