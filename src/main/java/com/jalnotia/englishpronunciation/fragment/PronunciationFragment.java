/*
 * Shows one category's list of entries, fetched in the background, with native ads mixed in as
 * extra rows. The category code comes from the arguments or saved state, picks the title in
 * onCreateView, and is sent to ServerDataController. Its handler stores the returned list, marks
 * bookmarks on it through BookMarkDB and binds a CategoryAdapter. In landscape an ad is added to
 * the view through AdsUtil; in portrait native ads are loaded and then inserted into the same list
 * the adapter was given. onResume applies bookmarks to that list again, and onDestroyView releases
 * the loaded ads.
 */
package com.jalnotia.englishpronunciation.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.adapter.CategoryAdapter;
import com.jalnotia.englishpronunciation.common.AdsUtil;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.GoogleMobileAdsConsentManager;
import com.jalnotia.englishpronunciation.control.ServerDataController;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.CategoryEntry;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.List;

public class PronunciationFragment extends Fragment {

    /**
     * Count of native ads asked for in one loadAds call; insertAdsInMenuItems spreads however many
     * arrive over the list.
     */
    public static final int NUMBER_OF_ADS = 1;
    /**
     * Default category code, replaced by the argument and then by saved state when either is
     * present.
     */
    String pCat = "s";
    /**
     * Same list object is passed to the adapter, to the bookmark pass and to the ad insertion,
     * which adds ad rows into it in place.
     */
    ArrayList<CategoryEntry> lstcategory;
    CategoryAdapter adapter;
    ListView list;
    private View fragment;
    private AdLoader adLoader;
    /**
     * Ads delivered by the current loader; each is destroyed and the list cleared in
     * onDestroyView.
     */
    private List<NativeAd> mNativeAds = new ArrayList<>();

    /**
     * Stores the category code in the arguments, so a fragment recreated by the system gets it
     * back in onCreate.
     */
    public static PronunciationFragment newInstance(String category) {
        PronunciationFragment fragment = new PronunciationFragment();
        Bundle args = new Bundle();
        args.putSerializable(DefMessage.EXTRA_PHRASE_TYPE_PRONUNCIATION, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pCat = (String) bundle.getSerializable(DefMessage.EXTRA_PHRASE_TYPE_PRONUNCIATION);
        }
        // Saved state is read after the arguments, so the value written by onSaveInstanceState
        // wins on recreation.
        if (savedInstanceState != null) {
            pCat = (String) savedInstanceState.getSerializable(DefMessage.EXTRA_PHRASE_TYPE_PRONUNCIATION);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(DefMessage.EXTRA_PHRASE_TYPE_PRONUNCIATION, pCat);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_communicate, container, false);
        // The title view belongs to the host activity's layout, not to this fragment's view; a
        // code with no matching case leaves the title as it was.
        TextView tv_title = getActivity().findViewById(R.id.tv_title);
        switch (pCat) {
            case "l":
                tv_title.setText(getString(R.string.title_long_vowels));
                break;
            case "s":
                tv_title.setText(getString(R.string.title_short_vowels));
                break;
            case "d":
                tv_title.setText(getString(R.string.title_double_vowel_sounds));
                break;
            case "o":
                tv_title.setText(getString(R.string.title_other_consonants));
                break;
            case "ced":
                tv_title.setText(getString(R.string.title_voiced_consonants));
                break;
            case "less":
                tv_title.setText(getString(R.string.title_voiceless_consonants));
                break;
        }
        list = fragment.findViewById(R.id.listcategory);
        // Only starts the fetch; the list shows nothing until the handler below runs.
        getlistcategoryphrase();
        return fragment;
    }

    private void getlistcategoryphrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY);
        mess.setData(pCat);
        // The Handler is built on the thread running onCreateView, the main thread, so
        // handleMessage runs there and may touch views.
        ServerDataController control = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess mess = (WebserviceMess) msg.obj;
                // handle errors
                if (mess == null) {
                    return false;
                }
                // The reply carries the entry list as its data, cast without a check.
                lstcategory = (ArrayList<CategoryEntry>) mess.getData();
                //add ads
                if (lstcategory == null || lstcategory.size() == 0 ||
                        getActivity() == null || !isAdded()) {
                    // Also stops when the fragment left its activity while the request ran, since
                    // every step below needs the activity.
                    return false;
                }
                // Bookmark flags are set on the entries before the adapter first draws them.
                BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
                bookMarkDB.setCategoryBookMark(lstcategory);

                adapter = new CategoryAdapter(getActivity(), lstcategory);
                list.setAdapter(adapter);
                // Portrait loads native ads only if the list has no ad row yet, so a list that
                // already holds one does not get a second set.
                if (UtilFunction.isLandScape(getActivity())) {
                    AdsUtil.addAdMod(getActivity(), fragment);
                } else {
                    if (!isHasNativeAds()) {
                        loadNativeAds();
                    }
                }
                return false;
            }
        }), mess);
        // The shared thread pool keeps this task from queueing behind other AsyncTasks on the
        // serial executor.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The fade starts at once, before any data has arrived.
        UtilFunction.fadeInView(list, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are null until the first reply; after that, bookmark changes made while this
        // fragment was paused show when it resumes.
        if (adapter != null && lstcategory != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is requested when the fragment is detached or when the pro flag is active.
     */
    private void loadNativeAds() {
        if (!isAdded()) {
            return;
        }
        if (ReferenceControl.isProActive(requireActivity())) {
            return;
        }
        //Ads
        AdLoader.Builder builder = new AdLoader.Builder(requireActivity(), getString(R.string.admob_id_native));
        // Each delivered ad is kept; once the loader stops loading, whether the last ad arrived or
        // failed, the ads gathered so far are inserted. The callbacks read adLoader, which is
        // assigned before loadAds is called.
        adLoader =
                builder.forNativeAd(
                        ad -> {
                            mNativeAds.add(ad);
                            if (!adLoader.isLoading()) {
                                insertAdsInMenuItems();
                            }
                        }).withAdListener(
                        new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                                if (!adLoader.isLoading()) {
                                    insertAdsInMenuItems();
                                }
                            }
                        }).build();

        Bundle extras = new Bundle();
        // Without consent to request ads, the npa extra set to 1 asks AdMob for non-personalized
        // ads.
        if (!GoogleMobileAdsConsentManager.getInstance(requireActivity()).canRequestAds()) {
            extras.putString("npa", "1");
        }
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        // Load the Native ad.
        adLoader.loadAds(adRequest, NUMBER_OF_ADS);
    }

    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }
        // Spaces the ads evenly: 20 entries and 1 ad give 20 / 1 + 1 = 21; 20 entries and 2 ads
        // give 20 / 2 + 1 = 11.
        int offset = (lstcategory.size() / mNativeAds.size()) + 1;
        // The starting slot is picked at random, with a narrower range in landscape. add() needs
        // the index to be no greater than the current list size, so a short list caps it.
        int index = UtilRandom.random(1, 4);
        if (UtilFunction.isLandScape(getActivity())) {
            index = UtilRandom.random(1, 2);
        }
        index = Math.min(index, lstcategory.size());
        // Example with 20 entries, 2 ads and index 3: the first ad goes to 3 (size 21), index
        // becomes 14; the second goes to 14 (size 22), and the next index 25 is clamped to 21.
        for (NativeAd ad : mNativeAds) {
            CategoryEntry entry = new CategoryEntry();
            entry.setType(CategoryEntry.UNIFIED_NATIVE_AD_VIEW_TYPE);
            entry.setUnifiedNativeAd(ad);
            lstcategory.add(index, entry);
            // The adapter is refreshed after each insert so the ad rows show up as they are
            // placed.
            if (adapter != null) {
                adapter.setData(lstcategory);
                adapter.notifyDataSetChanged();
            }
            index = index + offset;
            // Clamping to the last index keeps the next add within bounds, so any further ads land
            // just before the final entry.
            if (index > lstcategory.size() - 1) {
                index = lstcategory.size() - 1;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The ad rows go with the view; a new view loads its list and its ads again.
        for (NativeAd ad : mNativeAds) {
            ad.destroy();
        }
        // insertAdsInMenuItems walks this whole list, so clearing it stops a later call from
        // inserting destroyed ads again.
        mNativeAds.clear();
        super.onDestroyView();
    }

    /**
     * True when any entry in lstcategory has the native ad view type; false for a null or empty
     * list.
     */
    private boolean isHasNativeAds() {
        if (lstcategory == null || lstcategory.size() == 0) {
            return false;
        }
        for (CategoryEntry entry : lstcategory) {
            if (entry.getType() == CategoryEntry.UNIFIED_NATIVE_AD_VIEW_TYPE) {
                return true;
            }
        }
        return false;
    }
}
