/*
 * A RecyclerView adapter that shows English phrases with translation, pinyin, a five-star rating
 * and a favourite toggle, and lets the user play, translate, look up or practise each one. Rows
 * are built from the displayed list, which starts as the list given to the constructor and is
 * swapped for a matching subset when the filter runs. Taps either go to an OnClickPhrase callback
 * or are handled here: sound bytes are written to a temporary file and played through one reused
 * MediaPlayer, favourites are saved to BookMarkDB, and a row tap opens the practice screen. The
 * highlight setters and setSearch only change fields, so the caller must refresh the list for rows
 * to show the change.
 */
package com.jalnotia.englishpronunciation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleButton;

import com.jalnotia.englishpronunciation.PracticePhraseActivity;
import com.jalnotia.englishpronunciation.R;
import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.database.BookMarkDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;
import com.mivavo.learnenglish.interfaceobject.OnClickPhrase;

import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter_ extends RecyclerView.Adapter<PhraseAdapter_.ViewHolder> implements Filterable {
    private Context mContext;
    /**
     * The displayed list: every position used by bind, the click handlers, addFav and
     * updateRemindUI indexes into this list, so during a search it is the filtered subset.
     */
    private ArrayList<VocabularyEntry> entries;
    /**
     * The full list every filter pass searches; it keeps the constructor's list even after setData
     * or a filter replaces entries.
     */
    private ArrayList<VocabularyEntry> lstfilter;
    private PhraseFilter phrasefilter = new PhraseFilter();
    private OnClickPhrase onclickPhrase;
    private boolean isSearch = false;
    private MediaPlayer mp;
    /**
     * Both highlight positions start at -1, which matches no row, so nothing is highlighted until
     * a setter is called.
     */
    private int posReminder = -1;
    private int indexCurrent = -1;

    /**
     * Both lists start as the same list object, so entries toggled in the unfiltered view are the
     * same objects the filter later returns.
     */
    public PhraseAdapter_(Context context, ArrayList<VocabularyEntry> phrases, OnClickPhrase onClickPhrase) {
        this.mContext = context;
        this.entries = phrases;
        this.lstfilter = phrases;
        this.onclickPhrase = onClickPhrase;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvEnglish, tvPinyin, tvTranslate;
        ImageView imgFav, imgSound, imgDictionary;
        CircleButton icspeak;
        LinearLayout lnItemPhrase;
        LinearLayout lnStar;
        ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
        ImageButton imgTranslate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvEnglish = itemView.findViewById(R.id.tvenglish);
            tvPinyin = itemView.findViewById(R.id.tv_pinyin);
            tvTranslate = itemView.findViewById(R.id.tvtranslate);
            imgFav = itemView.findViewById(R.id.img_fav);
            imgSound = itemView.findViewById(R.id.img_sound);
            imgDictionary = itemView.findViewById(R.id.img_dictionary);
            icspeak = itemView.findViewById(R.id.ic_speak);
            lnItemPhrase = itemView.findViewById(R.id.ln_item_phrase);
            lnStar = itemView.findViewById(R.id.ln_star);
            imgStar1 = itemView.findViewById(R.id.img_star1);
            imgStar2 = itemView.findViewById(R.id.img_star2);
            imgStar3 = itemView.findViewById(R.id.img_star3);
            imgStar4 = itemView.findViewById(R.id.img_star4);
            imgStar5 = itemView.findViewById(R.id.img_star5);
            imgTranslate = itemView.findViewById(R.id.img_translate);
        }

        /**
         * Each listener captures pos at bind time, so it acts on whatever entry sits at that index
         * in entries when the tap happens.
         */
        public void bind(VocabularyEntry entry, int pos) {
            if (entry.getTranslate().isEmpty()) {
                tvTranslate.setVisibility(View.GONE);
                imgTranslate.setVisibility(View.VISIBLE);
            } else {
                tvTranslate.setVisibility(View.VISIBLE);
                imgTranslate.setVisibility(View.GONE);
            }
            // Only titles that are a single word after trimming get the dictionary button; "good
            // morning" hides it, "morning" shows it.
            if (entry.getTitle().trim().contains(" ")) {
                imgDictionary.setVisibility(View.GONE);
            } else {
                imgDictionary.setVisibility(View.VISIBLE);
            }
            tvTranslate.setText(entry.getTranslate());
            tvEnglish.setText(entry.getTitle());
            tvPinyin.setText(entry.getPinyin());
            // The reminder colour is checked first, so if posReminder and indexCurrent are both 3,
            // row 3 is drawn red, not green.
            if (pos == posReminder) {
                tvEnglish.setTextColor(mContext.getResources().getColor(R.color.text_red_500_color));
                icspeak.setColor(mContext.getResources().getColor(R.color.background_red_500_color));
                imgSound.setColorFilter(Color.WHITE);
            } else if (pos == indexCurrent) {
                tvEnglish.setTextColor(mContext.getResources().getColor(R.color.light_green_kiwi_color));
                icspeak.setColor(mContext.getResources().getColor(R.color.light_green_kiwi_color));
                imgSound.setColorFilter(Color.WHITE);
            } else {
                tvEnglish.setTextColor(mContext.getResources().getColor(R.color.black));
                icspeak.setColor(mContext.getResources().getColor(R.color.text_grey_100_color));
                imgSound.setColorFilter(mContext.getResources().getColor(R.color.text_grey_600_color));
            }
            // A rating of 1 to 5 lights that many stars from the left; 0, negative or larger
            // values fall to default and show all five off.
            switch (entry.getStar()) {
                case 1:
                    imgStar1.setImageResource(R.drawable.ic_star_on);
                    imgStar2.setImageResource(R.drawable.ic_star_off);
                    imgStar3.setImageResource(R.drawable.ic_star_off);
                    imgStar4.setImageResource(R.drawable.ic_star_off);
                    imgStar5.setImageResource(R.drawable.ic_star_off);
                    break;
                case 2:
                    imgStar1.setImageResource(R.drawable.ic_star_on);
                    imgStar2.setImageResource(R.drawable.ic_star_on);
                    imgStar3.setImageResource(R.drawable.ic_star_off);
                    imgStar4.setImageResource(R.drawable.ic_star_off);
                    imgStar5.setImageResource(R.drawable.ic_star_off);
                    break;
                case 3:
                    imgStar1.setImageResource(R.drawable.ic_star_on);
                    imgStar2.setImageResource(R.drawable.ic_star_on);
                    imgStar3.setImageResource(R.drawable.ic_star_on);
                    imgStar4.setImageResource(R.drawable.ic_star_off);
                    imgStar5.setImageResource(R.drawable.ic_star_off);
                    break;
                case 4:
                    imgStar1.setImageResource(R.drawable.ic_star_on);
                    imgStar2.setImageResource(R.drawable.ic_star_on);
                    imgStar3.setImageResource(R.drawable.ic_star_on);
                    imgStar4.setImageResource(R.drawable.ic_star_on);
                    imgStar5.setImageResource(R.drawable.ic_star_off);
                    break;
                case 5:
                    imgStar1.setImageResource(R.drawable.ic_star_on);
                    imgStar2.setImageResource(R.drawable.ic_star_on);
                    imgStar3.setImageResource(R.drawable.ic_star_on);
                    imgStar4.setImageResource(R.drawable.ic_star_on);
                    imgStar5.setImageResource(R.drawable.ic_star_on);
                    break;
                default:
                    imgStar1.setImageResource(R.drawable.ic_star_off);
                    imgStar2.setImageResource(R.drawable.ic_star_off);
                    imgStar3.setImageResource(R.drawable.ic_star_off);
                    imgStar4.setImageResource(R.drawable.ic_star_off);
                    imgStar5.setImageResource(R.drawable.ic_star_off);
                    break;
            }
            imgFav.setOnClickListener((v) -> {
                addFav(imgFav, pos);
            });
            // A registered callback takes over playback; only without one does the adapter play
            // the entry's own bytes.
            icspeak.setOnClickListener((v) -> {
                if (onclickPhrase != null) {
                    onclickPhrase.playSoundPhrase(pos);
                } else {
                    playMp3(entries.get(pos).getMp3());
                }
            });
            // Outside search mode a row tap opens the practice screen; in search mode it only
            // plays the sound.
            lnItemPhrase.setOnClickListener((v) -> {
                if (!isSearch) {
                    startSpeaking(pos);
                } else {
                    playMp3(entries.get(pos).getMp3());
                }
            });
            imgTranslate.setOnClickListener((v) -> {
                // The cast requires the adapter to be built with an Activity context, or a tap
                // throws ClassCastException.
                Util.translate((Activity) mContext, entry.getTitle(), Def.LANG_CODE_LEARNING);
            });
            imgDictionary.setOnClickListener((v) -> {
                Util.transEnglishWithDict((Activity) mContext, entry.getTitle().toLowerCase());
            });

            // Sets the favourite icon from the entry's stored remind flag each time the row is
            // bound.
            updateRemindUI(imgFav, pos);
        }
    }

    @NonNull
    @Override
    public PhraseAdapter_.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(entries.get(position), position);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so during a search only the matches are counted.
        return entries.size();
    }

    /**
     * Takes effect only when rows are bound again; no refresh is triggered here.
     */
    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;
    }

    public void setPosReminder(int reminder) {
        this.posReminder = reminder;
    }

    /**
     * Like the highlight setters, this only changes how later taps behave and does not refresh
     * rows.
     */
    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public ArrayList<VocabularyEntry> getEntries() {
        return this.entries;
    }

    /**
     * Returns the same displayed list as getEntries, not a copy.
     */
    public ArrayList<VocabularyEntry> getData() {
        return entries;
    }

    /**
     * Replaces the displayed list without notifying the view and without changing lstfilter, so
     * the next filter still searches the constructor's list.
     */
    public void setData(ArrayList<VocabularyEntry> data) {
        this.entries = data;
    }

    /**
     * Passes the currently displayed list, which is the filtered one during a search, so pos
     * matches the same list. Any failure to start the activity is logged and the tap does
     * nothing.
     */
    private void startSpeaking(int pos) {
        Intent intent = new Intent(mContext, PracticePhraseActivity.class);
        intent.putExtra(DefMessage.EXTRA_PHRASE_LIST_DATA, entries);
        intent.putExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, pos);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class PhraseFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            // An empty query matches every entry, since any string contains "", which restores the
            // full list.
            String charString = charSequence.toString().toLowerCase(Locale.getDefault());
            Filter.FilterResults flr = new Filter.FilterResults();
            ArrayList<VocabularyEntry> lstSearch = new ArrayList<>();
            String result = "";

            for (int i = 0; i < lstfilter.size(); i++) {
                // Title and translation are joined with a space, so a query can span both: "hello
                // xin" matches title "hello" with translation "xin chao".
                result = lstfilter.get(i).getTitle() + " " + lstfilter.get(i).getTranslate();
                // When the app language is Vietnamese, the entry's getViRaw text is also searched,
                // so queries typed without accents can match.
                if (UtilLanguage.isVietnamese(mContext)) {
                    result += " " + lstfilter.get(i).getViRaw();
                }

                if (result.toLowerCase(Locale.getDefault()).contains(charString)) {
                    lstSearch.add(lstfilter.get(i));
                }
            }
            flr.count = lstSearch.size();
            flr.values = lstSearch;
            return flr;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and this method on the UI thread, so
            // entries is only replaced on the UI thread before the full redraw.
            entries = (ArrayList<VocabularyEntry>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    /**
     * Null bytes are ignored; any IOException while writing or preparing is printed and no sound
     * plays.
     */
    private void playMp3(byte[] mp3SoundByteArray) {

        if (mp3SoundByteArray == null) {
            return;
        }
        try {
            File tempMp3 = null;
            // If no storage directory is returned, the method returns quietly and nothing is
            // played.
            File directory = UtilStorage.getStorageDirByMinFreeSpace(mContext, Def.SDCARD_FOLDER, 2097152L, true);
            if (null == directory) {
                return;
            }
            // The suffix has no dot, so the name ends in "mp3" rather than ".mp3". The file is
            // removed once the player holds it.
            tempMp3 = File.createTempFile("temp", "mp3", directory);
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();

            // One player is kept across taps; reset returns an existing player to its idle state
            // so a new source can be set.
            if (mp != null) {
                mp.reset();
            } else {
                mp = new MediaPlayer();
            }

            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            FileInputStream fis = new FileInputStream(tempMp3);
            mp.setDataSource(fis.getFD());
            // The player keeps its own descriptor, so the stream and the file can go at once.
            fis.close();
            tempMp3.delete();

            // prepare is synchronous, so the calling thread waits until the data is ready, and
            // start follows at once.
            mp.prepare();
            mp.start();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flips the entry's remind flag and saves the change: clearing it calls removeRemindEntry,
     * setting it calls addBookmarkEntry, and a long toast confirms either way.
     */
    private void addFav(ImageView img, int pos) {
        BookMarkDB db = new BookMarkDB(mContext);

        if (entries.get(pos).isRemind()) {
            entries.get(pos).setRemind(false);
            db.removeRemindEntry(entries.get(pos));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(pos).setRemind(true);
            db.addBookmarkEntry(entries.get(pos));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }

        // update UI
        notifyDataSetChanged();
        // Sets the icon on the tapped view straight away, since notifyDataSetChanged only redraws
        // rows on a later layout pass.
        updateRemindUI(img, pos);
    }

    /**
     * Chooses the on or off favourite icon from the entry at pos in the displayed list; pos must
     * be a valid index there.
     */
    private void updateRemindUI(ImageView img, int pos) {
        if (entries.get(pos).isRemind()) {
            img.setImageResource(R.drawable.ic_favorate_on);
        } else {
            img.setImageResource(R.drawable.ic_favorate_off);
        }
    }
}
