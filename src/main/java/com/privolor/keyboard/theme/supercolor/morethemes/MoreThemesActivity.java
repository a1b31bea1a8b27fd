/*
 * Reads the stored list of server-offered live wallpapers and shows their titles in a plain list,
 * or a text saying there are none. Both views are built in code. A tap joins the wallpaper package
 * prefix, a dot and the tapped entry's shortname into a store URL and opens it.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.NetworkUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.ArrayList;
import java.util.List;

/**
 * The other live wallpapers the server offers; a tap opens the wallpaper's store page.
 */
public class MoreThemesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.more_themes);
        // The click listener captures this list. Titles are added in the same order, so a row's
        // position indexes straight back into it.
        List<AppAttrib> wallpapers = AppSettings.getMoreLiveWallpapers(this);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.more_themes_empty);
        List<String> titles = new ArrayList<>();
        for (AppAttrib wallpaper : wallpapers) {
            titles.add(wallpaper.title);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> NetworkUtils.openUrl(this,
                NetworkUtils.buildMarketUrl(AppConstants.livewallpaperPackage + "." + wallpapers.get(position).shortname),
                null));
        // With no wallpapers the empty text is shown and the list is never attached, so it takes
        // no taps.
        setContentView(wallpapers.isEmpty() ? empty : list);
    }
}
