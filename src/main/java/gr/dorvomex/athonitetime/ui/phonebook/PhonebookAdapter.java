/*
 * Supplies phonebook cards for one category or for a search, each card built from a
 * PhonebookDataObject. The entry list and its section header list are regenerated together
 * whenever the category or search changes, and getSections hands the headers to the sectioned
 * wrapper. Tapping a folder card asks the fragment to reload the list for that folder. Tapping a
 * contact card expands its phone and email slots. Only one contact is expanded at a time, tracked
 * by openPhonesLayout and openAnimator, which all holders share.
 */
package gr.dorvomex.athonitetime.ui.phonebook;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.ui.phonebook.db.EmailModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.PhoneModel;

import java.util.ArrayList;
import java.util.List;

public class PhonebookAdapter extends RecyclerView.Adapter<PhonebookAdapter.PhonebookViewHolder> {

    private PhonebookFragment phonebookFragment;
    private MainActivity mainActivity;

    private long categoryId;
    private ArrayList<PhonebookDataObject> entries;
    private ArrayList<PhonebookSectionedRecyclerViewAdapter.Section> sectionHeaders;
    private final Context context;
    /**
     * Layout and animator of the currently expanded contact card, or null when none is open. The
     * two are always set and cleared together.
     */
    private LinearLayout openPhonesLayout = null;
    private InOutAnimator openAnimator = null;

    /**
     * A non-static inner class, so onClick can reach the adapter's entries and its open-card
     * state.
     */
    public class PhonebookViewHolder extends RecyclerView.ViewHolder {
        public final View cardView;
        public final ImageView icon;
        public final TextView contactName;
        public final TextView contactElder;
        public final TextView contactFullPath;
        public final LinearLayout phonesLinearLayout;
        public final InOutAnimator phonesLinearLayoutAnimator;
        public final MaterialEditText[] phoneNumber;
        public final LinearLayout[] phoneLL;
        public final MaterialEditText[] emailAddress;
        public final LinearLayout[] emailLL;

        public PhonebookViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            icon = (ImageView) cardView.findViewById(R.id.phonebookentry_icon);
            contactName = (TextView) cardView.findViewById(R.id.phonebookentry_name);
            contactElder = (TextView) cardView.findViewById(R.id.phonebookentry_elder);
            contactFullPath = (TextView) cardView.findViewById(R.id.phonebookentry_fullPath);
            phonesLinearLayout = (LinearLayout) cardView.findViewById(R.id.phonebookentry_phoneslist);
            phonesLinearLayoutAnimator = new InOutAnimator(phonesLinearLayout, InOutAnimator.IN_FADE_IN_DOWN, InOutAnimator.IN_FADE_OUT);
            // Fixed slot counts: a card has views for four phones and one email, matching the
            // numbered ids in the card layout.
            phoneLL = new LinearLayout[4];
            phoneNumber = new MaterialEditText[4];
            emailLL = new LinearLayout[1];
            emailAddress = new MaterialEditText[1];


            String packageName = cardView.getContext().getPackageName();
            for(int i = 0; i< phoneLL.length; i++) {
                // Slot views are found by resource name, phonebookentry_phone1 to
                // phonebookentry_phone4 and so on, so the layout must define ids with exactly
                // these names.
                phoneLL[i] = (LinearLayout) cardView.findViewById(cardView.getContext().getResources().getIdentifier("phonebookentry_phone" + (i+1), "id", packageName));
                phoneNumber[i] = (MaterialEditText) cardView.findViewById(cardView.getContext().getResources().getIdentifier("phonebookentry_phone_phone" + (i+1), "id", packageName));
            }
            for(int i = 0; i< emailLL.length; i++) {
                emailLL[i] = (LinearLayout) cardView.findViewById(cardView.getContext().getResources().getIdentifier("phonebookentry_email" + (i+1), "id", packageName));
                emailAddress[i] = (MaterialEditText) cardView.findViewById(cardView.getContext().getResources().getIdentifier("phonebookentry_email_email" + (i+1), "id", packageName));
            }
        }

        /**
         * Called from the card click listener set in onBindViewHolder. Taps on holders that have
         * no adapter position are ignored.
         */
        public void onClick() {
            PhonebookDataObject obj;
            long idInDB;

            int pos = getAdapterPosition();
            if ( pos != RecyclerView.NO_POSITION ) {
                phonebookFragment.closeSearchWithoutChangingResults();

                obj = entries.get(pos - 1); //First card is the title which acts as the searchview in search mode
                if (obj.mModel.typeID == 0) { //it is a category folder --> request its ID from the DB and then clear and repopulate the recyclerview
                    openPhonesLayout = null;
                    openAnimator = null;
                    // The folder's own category id is looked up from its name and catID. Open-card
                    // state is cleared before the reload because the old views are about to be
                    // replaced.
                    idInDB = phonebookFragment.getDBHelper().getCategoryIDOfContactWhichIsCategory(obj.mModel.name, obj.mModel.catID);
                    phonebookFragment.updateRecyclerView(idInDB);
                } else { //if it is a contact toggle its inner phones layout visibility
                    // Any tap on a contact first collapses the open card. Tapping the open card
                    // again only collapses it and leaves nothing open.
                    if (openPhonesLayout != null) {
                        openAnimator.hide();
                        if (openPhonesLayout == phonesLinearLayout) {
                            openPhonesLayout = null;
                            openAnimator = null;
                            return;
                        }
                    }

                    // The card is recorded as open even when it has no phones to show, so the next
                    // tap on it only clears that state.
                    if (obj.mPhoneModels != null && !obj.mPhoneModels.isEmpty()) {
                        phonesLinearLayoutAnimator.show();
                    }
                    openPhonesLayout = phonesLinearLayout;
                    openAnimator = phonesLinearLayoutAnimator;
                }
            }

        }
    }




    public PhonebookAdapter (Context c, long initialCategoryId, MainActivity activity, PhonebookFragment fragment) {
        context = c;
        mainActivity = activity;
        categoryId = initialCategoryId;
        phonebookFragment = fragment;
        // Both lists are loaded from the database synchronously, inside the constructor.
        entries = PhonebookDataObject.generatePhonebookEntriesForCategory(categoryId, context);
        sectionHeaders = PhonebookDataObject.generateSectionHeaderForCategory(categoryId, false, context);
    }

    public void add(PhonebookDataObject item, int index) {
        // An index of -1 appends at the end.
        if ( index == -1 ) {
            index = getItemCount();
        }
        entries.add(index,item);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public ArrayList<PhonebookSectionedRecyclerViewAdapter.Section> getSections() {
        return sectionHeaders;
    }

    public void remove(int index) {
        // Indexes past the end are ignored.
        if (index < getItemCount()) {
            entries.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeAll() {
        // Removes from the front one row at a time, sending one removal notice per row instead of
        // a single data-set change.
        while(getItemCount() > 0) {
            entries.remove(0);
            notifyItemRemoved(0);
        }
    }

    /**
     * Clears the old rows through per-row removals, reloads the entries and header for the
     * category, then announces each new row as an insert.
     */
    public void updateDataForCategory(long catId) {
        categoryId = catId;
        removeAll();
        entries = PhonebookDataObject.generatePhonebookEntriesForCategory(categoryId, context);
        sectionHeaders = PhonebookDataObject.generateSectionHeaderForCategory(categoryId, false, context);
        for (int i = 0; i< entries.size(); i++) {
            notifyItemInserted(i);
        }
    }

    public void updateDataForSearchTerms(String searchstr) {
        // A blank or whitespace-only query goes back to category 0 instead of searching.
        if (searchstr.trim().isEmpty()) {
            updateDataForCategory(0);
            return;
        }
        // Search results are not tied to one category, so categoryId is reset to 0 and the header
        // is built in search mode.
        categoryId = 0;
        removeAll();
        entries = PhonebookDataObject.generatePhonebookEntriesForSearchStr(searchstr, context);
        sectionHeaders = PhonebookDataObject.generateSectionHeaderForCategory(categoryId, true, context);
        for (int i = 0; i< entries.size(); i++) {
            notifyItemInserted(i);
        }
    }

    @Override
    public void onBindViewHolder(PhonebookViewHolder holder, int position) {
        String packageName = context.getPackageName();
        // The icon drawable is resolved at runtime from the name stored in mImageSrc.
        holder.icon.setImageResource(context.getResources().getIdentifier(entries.get(position).mImageSrc, "drawable", packageName));
        // Collapsed on every bind, so a recycled holder never shows another card's expanded
        // phones.
        holder.phonesLinearLayout.setVisibility(View.GONE);


        String name = entries.get(position).mName;
        // Folder names get their contact count appended: a folder holding 5 contacts shows its
        // name followed by " (5)". A count of zero leaves the name unchanged.
        if (entries.get(position).mModel.typeID == 0) { //This is a folder
            long id = phonebookFragment.getDBHelper().getCategoryIDOfContactWhichIsCategory(entries.get(position).mName, entries.get(position).mModel.catID);
            int num = phonebookFragment.getDBHelper().getNumOfContactsInCategory(id);
            if (num>0)
                name += " (" + num + ")";
        }
        holder.contactName.setText(name);
        // The search placeholder row is recognised by its text matching the no-results string, and
        // it is shown without an icon.
        if (name.equalsIgnoreCase(context.getString(R.string.phonebook_search_no_results))) {
            holder.icon.setVisibility(View.GONE);
        } else
        {
            holder.icon.setVisibility(View.VISIBLE);
        }

        if (entries.get(position).mElder != null && !entries.get(position).mElder.isEmpty()) {
            holder.contactElder.setText(entries.get(position).mElder);
            holder.contactElder.setVisibility(View.VISIBLE);
        } else
                holder.contactElder.setVisibility(View.GONE);

        if (entries.get(position).mFullPath != null && !entries.get(position).mFullPath.isEmpty()) {
            holder.contactFullPath.setText(entries.get(position).mFullPath);
            holder.contactFullPath.setVisibility(View.VISIBLE);
        } else
            holder.contactFullPath.setVisibility(View.GONE);


        //PHONES
        List<PhoneModel> phones = entries.get(position).mPhoneModels;
        if (phones == null || phones.isEmpty()) {
            for(int i = 0; i< holder.phoneLL.length; i++) {
                holder.phoneLL[i].setVisibility(View.GONE);
            }
        } else if (phones != null && !phones.isEmpty()) {
            // Phones fill the slots in list order. A null entry hides its slot, and the loop after
            // this one hides slots beyond the list size.
            for (int i = 0; i< phones.size(); i++) {
                final PhoneModel phoneModel = phones.get(i);
                if (phoneModel != null) {
                    holder.phoneNumber[i].setHelperText(phoneModel.typeName);
                    holder.phoneNumber[i].setHint(phoneModel.typeName);
                    holder.phoneNumber[i].setFloatingLabelText(phoneModel.typeName);
                    holder.phoneNumber[i].setText(phoneModel.phoneNumber);
                    // The listener consumes every touch event, so the field is not edited, and
                    // places a call only on ACTION_UP.
                    holder.phoneNumber[i].setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                mainActivity.callPhoneNumber(phoneModel.phoneNumber);
                            }
                            return true;
                        }
                    });
                    holder.phoneLL[i].setVisibility(View.VISIBLE);
                } else {
                    holder.phoneLL[i].setVisibility(View.GONE);
                }
            }
            for(int i = phones.size(); i< holder.phoneLL.length; i++) {
                holder.phoneLL[i].setVisibility(View.GONE);
            }
        }
        //EMAILS
        List<EmailModel> emails = entries.get(position).mEmailModels;
        if (emails == null || emails.isEmpty()) {
            for(int i = 0; i< holder.emailLL.length; i++) {
                holder.emailLL[i].setVisibility(View.GONE);
            }
        } else if (emails != null && !emails.isEmpty()) {
            for (int i = 0; i< emails.size(); i++) {
                final EmailModel emailModel = emails.get(i);
                if (emailModel != null) {
                    holder.emailAddress[i].setHelperText(context.getString(R.string.email));
                    holder.emailAddress[i].setHint(context.getString(R.string.email));
                    holder.emailAddress[i].setFloatingLabelText(context.getString(R.string.email));
                    holder.emailAddress[i].setText(emailModel.email);
                    // The OR adds underlining while keeping the field's other paint flags.
                    holder.emailAddress[i].setPaintFlags(holder.emailAddress[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // Like the phone listener: it consumes every touch and sends an email to the
                    // address on ACTION_UP.
                    holder.emailAddress[i].setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                mainActivity.sendEmail(emailModel.email);
                            }
                            return true;
                        }
                    });
                    holder.emailLL[i].setVisibility(View.VISIBLE);
                } else {
                    holder.emailLL[i].setVisibility(View.GONE);
                }
            }
            for(int i = emails.size(); i< holder.emailLL.length; i++) {
                holder.emailLL[i].setVisibility(View.GONE);
            }
        }

        // A new listener is attached on each bind. It delegates to the holder, so the adapter
        // position is read when the tap happens.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.onClick();
            }
        });

    }

    @Override
    public PhonebookViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {

        //Inflate the layout view you have created
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.phonebook_cardview, parent, false);

        //Pass the view to viewholder class
        return new PhonebookViewHolder(itemView);
    }
}
