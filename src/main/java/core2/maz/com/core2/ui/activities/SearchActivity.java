/*
 * Searches the items in AppFeedManager.myMap on a keyboard action and lists the matches, or an
 * empty-state text when the query is blank or nothing matches. onCreate clears the cached search
 * result, and each non-blank search replaces it, so the player's search queue follows the list on
 * screen. The activity also hosts the audio player in playerFrameLayout and keeps
 * MainActivity.audioIdentifier in step with whether a player is shown.
 */
package core2.maz.com.core2.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.adapter.SearchListViewAdapter;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.view.PlayerFragment;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the titles and summaries of the loaded feed's items; the results are kept in
 * CachingManager's search result (the audio player's "isSearch" queue) and open like feed items.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText searchEditText;
    private TextView searchEmpty;
    private RecyclerView searchList;
    /**
     * Rebuilt by every call to search, and empty until the first search.
     */
    private ArrayList<Menu> results = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are inherited from BaseActivity and are filled here after super.onCreate
        // has run.
        mPurchaseHelper = PurchaseHelper.getInstance();
        mFeed = CachingManager.getAppFeed();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setToolBarAndStatusBarColor(toolbar, this);
        searchEditText = findViewById(R.id.searchEditText);
        searchEmpty = findViewById(R.id.searchEmpty);
        searchList = findViewById(R.id.searchList);
        searchEditText.setOnEditorActionListener(this);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        // A result from an earlier visit would otherwise remain cached before any new search runs.
        CachingManager.clearSeacrhResult();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs on the Search or Done IME action, or on any key event with the Enter code, whatever
        // its action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search(v.getText().toString());
            // Returning true consumes the action, so the editor does not handle it further.
            return true;
        }
        return false;
    }

    /**
     * An empty query asks for text; otherwise every item (not menus, ads or headers) whose title or
     * summary contains the query, case-insensitively, is listed.
     */
    public void search(String query) {
        // Reset first so a blank query leaves no old matches here. The cached result in
        // CachingManager is left untouched in that case.
        results = new ArrayList<>();
        // Whitespace counts as empty: "   " trims to "" and shows the empty-query message.
        if (TextUtils.isEmpty(query.trim())) {
            showMessage(getString(R.string.search_empty_query));
            return;
        }
        // Example: "  Jazz " becomes "jazz", which matches a title such as "Late Night JAZZ".
        String text = query.trim().toLowerCase(Locale.getDefault());
        // When the map is null, no item is checked, and the no-result message follows.
        if (AppFeedManager.myMap != null) {
            for (Menu menu : AppFeedManager.myMap.values()) {
                // Null entries and structural types are skipped. The comparison ignores case, so a
                // type of "Menu" is skipped too.
                if (menu == null || "menu".equalsIgnoreCase(menu.getType()) || "ad".equalsIgnoreCase(menu.getType())
                        || "header".equalsIgnoreCase(menu.getType())) {
                    continue;
                }
                // A match in either field is enough, and an item is added once even if both match.
                // A null title or summary simply does not match.
                if ((menu.getTitle() != null && menu.getTitle().toLowerCase(Locale.getDefault()).contains(text))
                        || (menu.getSummary() != null && menu.getSummary().toLowerCase(Locale.getDefault()).contains(text))) {
                    results.add(menu);
                }
            }
        }
        // Stored before the adapter is built so the player's search queue and the list hold the
        // same items.
        CachingManager.setSearchResult(results);
        // The adapter gets a copy typed as ItemNAd and the untrimmed query as typed.
        searchList.setAdapter(new SearchListViewAdapter(new ArrayList<ItemNAd>(results), this, query));
        if (results.isEmpty()) {
            showMessage(getString(R.string.search_no_result));
        } else {
            searchEmpty.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        // Clearing the adapter removes the previous results so only the message is visible.
        searchList.setAdapter(null);
        searchEmpty.setText(message);
        searchEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any player already in the frame. commitAllowingStateLoss lets this run even after
     * the state is saved, at the cost of the change possibly not being restored.
     */
    public void loadPlayerFragment(String identifier, int position, String saveSearch) {
        MainActivity.audioIdentifier = identifier;
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AudioConstants.KEY_PLAYER_IDENTIFIER, identifier);
        bundle.putInt(AudioConstants.KEY_PLAYER_POSITION, position);
        bundle.putString(AudioConstants.KEY_SAVE_SEARCH, saveSearch);
        playerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.playerFrameLayout, playerFragment).commitAllowingStateLoss();
    }

    public void removePlayerFragment() {
        Fragment playerFragment = getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        // The remove broadcast is sent and audioIdentifier is cleared only when a player is
        // actually shown.
        if (playerFragment != null) {
            GlobalPlayerManager.sendRemovePlayer(this, "");
            getSupportFragmentManager().beginTransaction().remove(playerFragment).commitAllowingStateLoss();
            MainActivity.audioIdentifier = "";
        }
    }
}
