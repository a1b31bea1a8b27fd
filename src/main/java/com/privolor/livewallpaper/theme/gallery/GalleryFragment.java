/*
 * Shows the wallpaper gallery. It loads the preview list from the activity's
 * MainWallpaperViewModel, labels each entry, and hands the list to GalleryAdapter in a two-column
 * grid with a full-width header. Tapping an entry opens the premium packs screen when it is the
 * first entry and the user is not premium; otherwise it asks the view model to apply the wallpaper
 * by package name. The third entry's label is a price computed in onCreate from the lifetime
 * product's billing details, before any view exists. Click handling is subscribed in onResume and
 * cleared in onPause.
 */
package com.privolor.livewallpaper.theme.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.WaveSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.theme.BillingViewModel;
import com.privolor.livewallpaper.theme.MainWallpaperViewModel;
import com.privolor.livewallpaper.theme.benefits.PremiumPacksFragment;
import com.privolor.livewallpaper.theme.pricing.PriceFormat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {

    private RecyclerView moreWallpapers;

    /**
     * Holds only the click subscription, which is cleared in onPause and added again in onResume.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private GalleryAdapter adapter;
    private MainWallpaperViewModel viewModel;
    private BillingViewModel premiumViewModel;
    /**
     * Holds the last list shown; openWallpaper indexes it by adapter position, so it must stay in
     * step with the adapter's items.
     */
    private List<WallpaperItem> wallpapers = new ArrayList<>();
    /**
     * Fallback label used when the lifetime product's details are missing, formatted in the device
     * locale's currency.
     */
    private String priceText = NumberFormat.getCurrencyInstance().format(5.49);

    private final Consumer<Throwable> errorHandler = (e) -> {
        Log.e("GalleryFragment", "onError", e);
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment shares its view model instances with the
        // activity and its other fragments.
        viewModel = new ViewModelProvider(getActivity()).get(MainWallpaperViewModel.class);
        premiumViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);

        // Price in micros scaled to currency units, shown as a tenth of the lifetime price
        SkuDetails skuDetails = premiumViewModel.getSkuDetails("lifetime_60");
        // Without the product's details, priceText keeps its default.
        if (skuDetails != null) {
            // getPriceAmountMicros counts millionths, so scale 6 turns 59990000 into 59.990000;
            // dividing by 10 to two decimals, rounded down, gives 5.99, and 49990000 gives 4.99.
            BigDecimal scaledPrice = BigDecimal.valueOf(skuDetails.getPriceAmountMicros(), 6);
            BigDecimal monthlyPrice = scaledPrice.divide(new BigDecimal("10"), 2, RoundingMode.DOWN);
            String monthlyFormatted = PriceFormat.format2(monthlyPrice);
            monthlyFormatted = PriceFormat.prefixCurrency(monthlyFormatted, skuDetails.getPriceCurrencyCode());
            priceText = monthlyFormatted;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnClose = view.findViewById(R.id.gallery_btn_close);
        moreWallpapers = view.findViewById(R.id.gallery_more_wallpapers);
        boolean premium = WaveSettings.isPremium(getContext());
        // Premium users get no close button; for everyone else it pops the back stack.
        if (premium) {
            btnClose.setVisibility(View.GONE);
        } else {
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        }
        hideDeveloperButton(view);
        setupRecycler();
        // Results are observed on the main thread because they update the adapter; errors only
        // reach the log.
        viewModel.getPreviewList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWallpapers, errorHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear, unlike dispose, leaves the container usable, so onResume can add a new
        // subscription to it.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Taps are handled only while the fragment is resumed; the adapter already exists here
        // because onViewCreated runs before onResume.
        disposables.add(adapter.observeClicks().subscribe(
                position -> openWallpaper(position),
                errorHandler
        ));
    }

    private void setupRecycler() {
        adapter = new GalleryAdapter(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        // The header spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header position spans both columns and the rest span one, so positions 1 and
                // 2 share the first regular row.
                return position == 0 ? 2 : 1;
            }
        });
        moreWallpapers.setLayoutManager(layoutManager);
        moreWallpapers.setAdapter(adapter);
    }

    private void showWallpapers(List<AppAttrib> wallpapers) {
        // A null or empty result leaves the previously shown items in place.
        if (wallpapers != null && !wallpapers.isEmpty()) {
            List<WallpaperItem> items = new ArrayList<>();
            for (AppAttrib item : wallpapers) {
                // Every entry starts as FREE; then index 0 and index 3 become PREMIUM and index 2
                // shows priceText, where those indexes exist, so a list of three reads PREMIUM,
                // FREE, price.
                items.add(new WallpaperItem(item, "FREE"));
            }
            items.get(0).label = "PREMIUM";
            if (items.size() > 2) {
                items.get(2).label = priceText;
            }
            if (items.size() > 3) {
                items.get(3).label = "PREMIUM";
            }
            this.wallpapers = items;
            adapter.setItems(items);
        }
    }

    private void openWallpaper(int position) {
        // This is reached only when a tap arrives before any non-empty list has been shown.
        if (wallpapers == null || wallpapers.isEmpty()) {
            Toast.makeText(
                    getContext(),
                    "There was a problem opening the wallpaper. Please restart and try again.",
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The first wallpaper is locked for non-premium users
        if (position == 0 && !WaveSettings.isPremium(getContext())) {
            showPremiumPacks();
            return;
        }

        // The position comes straight from the adapter, whose items are the same entries as this
        // list.
        String shortname = wallpapers.get(position).attrib.shortname;
        // The package name is built from the shortname, e.g. "luxuarydiamondlivewallpaper" gives
        // "com.privolor.livewallpaper.luxuarydiamondlivewallpaper".
        String packageName = "com.privolor.livewallpaper." + shortname;
        viewModel.emitThemeEvent(packageName, true);
    }

    private void showPremiumPacks() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // The packs screen is added on top of the gallery rather than replacing it, and the back
        // stack entry lets Back return to the gallery.
        transaction.add(R.id.activity_simple_content, PremiumPacksFragment.newInstance(), "PremiumPacksFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void hideDeveloperButton(View parent) {
        // The layout includes a developer button that this screen always hides.
        View btnDeveloper = parent.findViewById(R.id.gallery_btn_developer);
        btnDeveloper.setVisibility(View.GONE);
    }

}
