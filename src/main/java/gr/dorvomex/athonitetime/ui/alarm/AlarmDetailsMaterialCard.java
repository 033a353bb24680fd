/*
 * Edits one AlarmModel inside a Material-style card. The SetupWizard builder gathers the
 * thumbnail, text, alarm and fragment, then calls build(), which creates the thumbnail once.
 * setupInnerViewElements then binds each input view to the alarm. Most listeners write straight
 * into that shared object, but the name and comment text reach it only when getAlarm() is called.
 * Time entry goes through the fragment's picker and returns via onTimeSet. The weekday toggles are
 * laid out by the device's first day of the week and the screen width, and every toggle reports
 * back through the card's own onCheckedChanged.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.GlideRoundedTransformation;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.utils.MySpinner;
import gr.dorvomex.athonitetime.utils.TextValidator;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.base.BaseMaterialCard;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The card is its own listener in two roles: it handles every weekday toggle through
 * onCheckedChanged, and it takes the time picker's result through onTimeSet.
 */
public class AlarmDetailsMaterialCard extends  BaseMaterialCard implements CompoundButton.OnCheckedChangeListener, RadialTimePickerDialog.OnTimeSetListener {

    /**
     * Callback for a caller-supplied thumbnail. When one is given, build() marks the thumbnail as
     * external and hands it this callback instead of a drawable or URL.
     */
    public interface  DrawableExternal{
        void setupInnerViewElements(ViewGroup parent, View view);
    }

    /**
     * The model being edited. setupInnerViewElements, onTimeSet and the listeners use it without
     * null checks, so it must be set before the views are set up.
     */
    private AlarmModel alarm;

    /**
     * Used to open the time picker and to reach the hosting activity for choosing external audio.
     * It must be set before the user touches the time field or the ringtone spinner.
     */
    private AlarmDetailsFragment fragment;

    static {
        DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    }

    /**
     * Array with week days. To allow for locale support
     */
    private final int[] dayNumbers = {1,2,3,4,5,6,7};

    /**
     * Holds one toggle per day index 0 to 6, the same index used by alarm.getRepeatingDay and
     * setRepeatingDay. setupDayButtons fills it, and onCheckedChanged looks a toggle's index up
     * here.
     */
    private ToggleButton[] dayToggles = new ToggleButton[7];

    private MaterialEditText nameEdit;
    private MaterialEditText timeEdit;
    private SwitchButton enabledToggle;
    private MaterialEditText commentEdit;
    private MySpinner ringtoneSpinner;
    /**
     * False until the ringtone spinner's first selection callback has run. The setSelection call
     * during setup fires that callback, and it must neither open the audio chooser nor clear a
     * stored external URI.
     */
    private boolean ringtoneSpinnerReady = false;

    /**
     * Row one has seven toggle children. Row two has at least four, and its fourth is always
     * hidden.
     */
    private LinearLayout dayRowOne;
    private LinearLayout dayRowTwo;

    /**
     * Card Thumbnail
     * You might use an external card thumbnail and pass it to the builder
     */
    protected DrawableExternal mExternalCardThumbnail;

    /**
     * Card Thumbnail drawableId resource
     */
    @DrawableRes
    protected int mDrawableIdCardThumbnail;

    /**
     * Url resource for the card thumbnail image
     */
    protected String mUrlCardThumbnail;


    /**
     * Text over image
     */
    protected CharSequence mTextOverImage;
    /**
     * Resource form of the text over the image. build() passes both this and mTextOverImage to the
     * thumbnail.
     */
    @StringRes
    protected int mTextOverImageResId;
    /**
     * 2nd line of text
     */
    protected CharSequence mSubTitle;

    /**
     * Entry point for the builder. Its constructor is private, so this is the only way to create
     * one.
     */
    public static SetupWizard with(Context context) {
        return new SetupWizard(context);
    }


    /**
     * Uses the large-image material layout when no inner layout is given.
     */
    public AlarmDetailsMaterialCard(Context context) {
        this(context, R.layout.native_material_largeimage_inner_base_main);
    }

    public AlarmDetailsMaterialCard(Context context, @LayoutRes int innerLayout) {
        super(context, innerLayout);
    }

    /**
     * Generates actual layout elements
     * Called on first creation of card
     */
    @Override
    public void build() {

        // The thumbnail is created only once, so calling build() again keeps the existing one and
        // only refreshes its text. The source is chosen in priority order: the external callback
        // first, then a non-zero drawable id, then a URL.
        if (this.mCardThumbnail == null) {
            this.mCardThumbnail = new AlarmDetailsMaterialCardThumbnail(mContext);
            //If external thumbnail
            if (mExternalCardThumbnail != null) {
                this.mCardThumbnail.setExternalUsage(true);
                ((AlarmDetailsMaterialCardThumbnail) this.mCardThumbnail).setExternalCardThumbnail(mExternalCardThumbnail);
            }
            //If not external and drawable id
            else if (mDrawableIdCardThumbnail != 0) {
                this.mCardThumbnail.setDrawableResource(mDrawableIdCardThumbnail);
            }
            //If not external and not drawable id and url
            else if (mUrlCardThumbnail != null) {
                this.mCardThumbnail.setUrlResource(mUrlCardThumbnail);
            }

            // The thumbnail is registered only when it is created here. The text-over-image lines
            // below run on every build().
            addCardThumbnail(this.mCardThumbnail);
        }

        /* TextOverImage, or better CharSequence variable*/
        ((AlarmDetailsMaterialCardThumbnail) this.mCardThumbnail).setTextOverImage(mTextOverImage);
        ((AlarmDetailsMaterialCardThumbnail) this.mCardThumbnail).setTextOverImageResId(mTextOverImageResId);
    }

    /**
     * This method sets up all the elements of the card
     * Called first time card is created so it is good as custom initialization
     * @param parent base material card Layout
     * @param view feature card layout
     */
    @Override
    public void setupInnerViewElements(final ViewGroup parent, final View view) {
        // The base card sets up its own views first, and then the alarm fields are bound.
        super.setupInnerViewElements(parent, view);

        // Reset on every setup so that the spinner's initial callback is again treated as the
        // non-user one.
        ringtoneSpinnerReady = false;

        /* Initialize elements */
        nameEdit = (MaterialEditText)view.findViewById(R.id.alarm_details_alarm_name);
        timeEdit = (MaterialEditText)view.findViewById(R.id.alarm_details_alarm_time);
        commentEdit = (MaterialEditText)view.findViewById(R.id.alarm_details_alarm_comment);
        enabledToggle = (SwitchButton)view.findViewById(R.id.alarm_item_toggle);
        Spinner alarmTypeSpinner = (Spinner)view.findViewById(R.id.alarm_details_alarm_type);
        ringtoneSpinner = (MySpinner)view.findViewById(R.id.alarm_details_alarm_ringtone);
        final CheckBox weeklyCheck = (CheckBox)view.findViewById(R.id.alarm_details_is_weekly);
        final LinearLayout repeatDaysLayout = (LinearLayout)view.findViewById(R.id.repeatDaysLayout);
        SeekBar volumeSeekBar = (SeekBar)view.findViewById(R.id.alarm_details_alarm_volume);

        /* Setup name text edit */
        nameEdit.setHorizontallyScrolling(false);
        nameEdit.setMaxLines(3);
        nameEdit.setText(alarm.name);
        // Each change to the name is checked. An empty name shows an error and shakes the field.
        // Any other name becomes the caption over the thumbnail, and the caption is rebuilt at
        // once.
        nameEdit.addTextChangedListener(new TextValidator(nameEdit) {
            @Override
            public void validate(TextView textView, String text) {
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    nameEdit.setError(getContext().getString(R.string.alarm_details_name_error));
                    YoYo.with(Techniques.Shake).duration(500).playOn(nameEdit);
                }
                else {

                    ((AlarmDetailsMaterialCardThumbnail) mCardThumbnail).setTextOverImage(nameEdit.getText().toString());
                    ((AlarmDetailsMaterialCardThumbnail) mCardThumbnail).buildTextOverImage();
                }
            }
        });
        // Setting the same text again after the watcher is attached makes the watcher run for the
        // initial name, so the thumbnail caption starts out as the alarm's name.
        nameEdit.setText(alarm.name);

        /* Setup enabled toggle */
        enabledToggle.setCheckedImmediately(alarm.isEnabled);
        // The toggle's state is written straight to the model. Toggling it from onTimeSet also
        // goes through this listener.
        enabledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.isEnabled = isChecked;
            }
        });

        /* Setup world or byzantine dropdown spinner */
        alarmTypeSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(),R.array.alarm_details_type_array,android.R.layout.simple_spinner_dropdown_item));
        // Spinner position 0 means Byzantine time and position 1 means world time. The second
        // argument, false, turns off the selection animation.
        alarmTypeSpinner.setSelection(alarm.isByzantineTime ? 0 : 1, false);
        alarmTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The model is converted to the chosen time system before the field is refreshed,
                // so the text shows the time in the new system. The thumbnail image is swapped to
                // match.
                alarm.isByzantineTime = (i == 0);

                /* Change time description based on spinner value */
                ImageView thumbnailImageView = ((AlarmDetailsMaterialCardThumbnail) mCardThumbnail).getImageView();
                if (alarm.isByzantineTime) {
                    alarm.convertToByzantineAlarm();
                    timeEdit.setHint(getContext().getString(R.string.alarm_details_time_byz));
                    timeEdit.setFloatingLabelText(getContext().getString(R.string.alarm_details_time_byz));
                    timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getByzantineTime(),getContext()));
                    Glide.with(getContext().getApplicationContext())
                            .load(R.drawable.byzantine_alarm)
                            .bitmapTransform(new GlideRoundedTransformation(
                                    getContext(),
                                    12, 0,
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)? false:true))
                            .centerCrop()
                            .into(thumbnailImageView);
                }
                else {
                    alarm.convertToWorldAlarm();
                    timeEdit.setHint(getContext().getString(R.string.alarm_details_time_world));
                    timeEdit.setFloatingLabelText(getContext().getString(R.string.alarm_details_time_world));
                    timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getWorldTimeLocal(),getContext()));
                    Glide.with(getContext().getApplicationContext())
                            .load(R.drawable.world_alarm)
                            .bitmapTransform(new GlideRoundedTransformation(
                                    getContext(),
                                    12, 0,
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)? false:true))
                            .centerCrop()
                            .into(thumbnailImageView);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        /* Setup ringtoon dropdown spinner */
        ArrayAdapter<CharSequence> ringtoneAdapter = ArrayAdapter.createFromResource(getContext(),R.array.alarm_details_ringtone_array,android.R.layout.simple_spinner_dropdown_item);
        ringtoneSpinner.setAdapter(ringtoneAdapter);
        // The model's ringtone is 1-based and spinner positions are 0-based. For example, ringtone
        // 3 selects position 2, and the listener adds 1 back.
        ringtoneSpinner.setSelection(alarm.ringtone-1);
        ringtoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                alarm.ringtone = i + 1;

                /* External file */
                if (alarm.ringtone == 6 && ringtoneSpinnerReady) {
                    ((AlarmDetailsActivity)fragment.getActivity()).chooseExternalAudio();
                }
                else if (alarm.ringtone <= 6 && ringtoneSpinnerReady) {
                    alarm.externalRingtoneURI = "";
                }
                // Only the first callback passes through without acting. Every later selection is
                // treated as a user choice.
                ringtoneSpinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /* Init ringtone volume */
        volumeSeekBar.setMax(100);
        // A volume of 0 is treated as unset and defaults to 80 on the 0 to 100 scale, so a saved
        // volume of 0 shows as 80.
        if (alarm.ringtoneVolume == 0) {
            alarm.ringtoneVolume = 80;
        }
        volumeSeekBar.setProgress(alarm.ringtoneVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The model is only written when the user releases the thumb, not on every step of
            // the drag.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is stored. For example, dragging from 80 to 35 leaves
                // the model at 80 until the thumb is released.
                alarm.ringtoneVolume = seekBar.getProgress();
            }
        });

        /* Setup time and date pickers */
        if (alarm.isByzantineTime) {
            timeEdit.setHelperText(getContext().getString(R.string.alarm_details_time_byz));
            timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getByzantineTime(),getContext()));
        }
        else {
            timeEdit.setHelperText(getContext().getString(R.string.alarm_details_time_world));
            timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getWorldTimeLocal(),getContext()));
        }
        // The field opens the picker instead of being typed into. Returning true consumes every
        // touch, and only the finger lifting (ACTION_UP) opens the dialog.
        timeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The picker's mode follows the current time system. The chosen time comes
                    // back through onTimeSet.
                    fragment.displayTimePicker(alarm.isByzantineTime);
                }
                return true;
            }
        });


        /* Setup comment */
        commentEdit.setHorizontallyScrolling(false);
        commentEdit.setMaxLines(3);
        // A comment that is empty or only whitespace leaves the field blank. alarm.comments must
        // not be null here.
        if(!alarm.comments.trim().isEmpty()){
            commentEdit.setText(alarm.comments);
        }

        /* Setup weekly repeat layout */
        weeklyCheck.setChecked(alarm.repeatWeekly);
        // Animates the day-toggle panel in and out when the weekly box is clicked. The line below
        // sets its starting visibility without animation.
        final InOutAnimator animator = new InOutAnimator(repeatDaysLayout, InOutAnimator.IN_FADE_IN_DOWN, InOutAnimator.IN_FADE_OUT_UP);
        repeatDaysLayout.setVisibility(alarm.repeatWeekly ? View.VISIBLE : View.GONE);
        setupDayButtons(view);


        // Checking weekly repeat turns all seven days on, and unchecking turns them all off. The
        // toggles are then rebuilt so they show the new model state.
        weeklyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                alarm.repeatWeekly = isChecked;
                 for(int i =0 ;i < 7 ;i++ ){
                     alarm.setRepeatingDay(i, alarm.repeatWeekly);
                 }
                 setupDayButtons(view);
            }
        });

        // The show or hide animation runs on click, separately from the check listener that
        // updates the model.
        weeklyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weeklyCheck.isChecked()) {
                    animator.show();
                } else {
                    animator.hide();
                }
            }
        });
    }


    /**
     * Maps the device's first day of the week to the index of the day toggle that starts the row
     *
     * @return index of first day of week
     */
    private int getFirstDayOfWeekIndex() {
        // Returns the day index placed in the first slot of the toggle rows. Saturday-first gives
        // 6, Monday-first gives 1, and every other setting gives 0. For example, Monday-first
        // fills the slots with indices 1, 2, 3, 4, 5, 6, 0.
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        if (firstDayOfWeek == Calendar.SATURDAY) {
            return 6;
        }
        if (firstDayOfWeek == Calendar.MONDAY) {
            return 1;
        }
        return 0;
    }



    /**
     * Binds the day indices to toggle children in display order, starting at
     * getFirstDayOfWeekIndex and wrapping after 6. It is called at setup and again whenever weekly
     * repeat is switched.
     */
    private void setupDayButtons(View v) {
        dayRowOne = (LinearLayout) v.findViewById(R.id.weekGroup);
        dayRowTwo = (LinearLayout) v.findViewById(R.id.weekGroup2);

        //determine which day of the week starts the row, depending on device settings
        int dayIndex = getFirstDayOfWeekIndex();

        // The names are shifted by one, with an empty entry at 0, so dayNumbers (1 to 7) index
        // them directly. Day index i therefore shows short name i from the resource array.
        String[] dayNames = new String[getContext().getResources().getStringArray(R.array.alarm_day_names_short).length + 1];
        dayNames[0] = "";
        for (int i = 0 ; i < getContext().getResources().getStringArray(R.array.alarm_day_names_short).length; i++) {
            dayNames[i+1] = getContext().getResources().getStringArray(R.array.alarm_day_names_short)[i];
        }

        // The default layout is 4 days in row one and 3 in row two. Widths over 450dp put all 7 in
        // row one and hide row two.
        int daysInRowOne = 4;
        int daysInRowTwo = 3;
        // Below API 13, the width in dp is the display width in pixels divided by the density. For
        // example, 800px at density 1.5 is about 533dp, which counts as wide. This path needs the
        // context to be an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            //API lower than 13, use old method to get screen width
            Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            float logicalDensity = getContext().getResources().getDisplayMetrics().density;
            float dpWidth = metrics.widthPixels / logicalDensity;
            if (dpWidth > 450) {//wide device can house all 7 days in one row
                dayRowTwo.setVisibility(View.GONE);
                dayRowTwo.getChildAt(3).setVisibility(View.GONE);
                daysInRowOne = 7;
                daysInRowTwo = 0;
            } else {//in case of smaller device, use two rows
                dayRowTwo.setVisibility(View.VISIBLE);
                dayRowTwo.getChildAt(3).setVisibility(View.GONE);
            }
        }
        else if (getContext().getResources().getConfiguration().screenWidthDp > 450) {

            dayRowTwo.setVisibility(View.GONE);
            dayRowTwo.getChildAt(3).setVisibility(View.GONE);
            daysInRowOne = 7;
            daysInRowTwo = 0;
        } else {//in case of smaller device, use two rows
            dayRowTwo.setVisibility(View.VISIBLE);
            dayRowTwo.getChildAt(3).setVisibility(View.GONE);
        }

        for(int i=0;i<7;i++){

            // Row-one slots beyond daysInRowOne are hidden. In the narrow layout that is children
            // 4 to 6.
            if (i >= daysInRowOne) {
                //too many buttons, hide instead of adding to row one
                dayRowOne.getChildAt(i).setVisibility(View.GONE);
            }
            else {
                dayToggles[dayIndex] = (ToggleButton) dayRowOne.getChildAt(i);
                dayToggles[dayIndex].setTextOff(dayNames[dayNumbers[dayIndex]]);
                dayToggles[dayIndex].setTextOn(dayNames[dayNumbers[dayIndex]]);
                dayToggles[dayIndex].setText(dayNames[dayNumbers[dayIndex]]);
                // The toggle's checked state is read from the model, so each toggle reflects the
                // stored repeat day for its index.
                dayToggles[dayIndex].setChecked(alarm.getRepeatingDay(dayIndex));
                dayToggles[dayIndex].setOnCheckedChangeListener(this);

                // The index wraps from 6 to 0, so starting at 6 (Saturday-first) gives 6, 0, 1, 2,
                // 3, 4, 5.
                dayIndex++;
                if (dayIndex >= 7) {
                    dayIndex = 0;
                }
            }
        }

        // Row two continues from the index where row one stopped. For example, Monday-first on a
        // narrow screen gives 5, 6, 0. When daysInRowTwo is 0 every child is hidden.
        for(int i=0;i<3;i++){

            if (i >= daysInRowTwo) {
                //too many buttons, hide instead of adding to row two
                dayRowTwo.getChildAt(i).setVisibility(View.GONE);
            }
            else {
                dayToggles[dayIndex] = (ToggleButton) dayRowTwo.getChildAt(i);
                dayToggles[dayIndex].setTextOff(dayNames[dayNumbers[dayIndex]]);
                dayToggles[dayIndex].setTextOn(dayNames[dayNumbers[dayIndex]]);
                dayToggles[dayIndex].setText(dayNames[dayNumbers[dayIndex]]);
                dayToggles[dayIndex].setChecked(alarm.getRepeatingDay(dayIndex));
                dayToggles[dayIndex].setOnCheckedChangeListener(this);

                dayIndex++;
                if (dayIndex >= 7) {
                    dayIndex = 0;
                }
            }
        }
    }

    /**
     * Most fields are already written live by the listeners. The name and comment are copied from
     * their edit fields only here, trimmed, so callers should read the final model through this
     * method.
     */
    public AlarmModel getAlarm() {
        alarm.name = nameEdit.getText().toString().trim();
        alarm.comments = commentEdit.getText().toString().trim();
        return alarm;
    }

    /**
     * Registers the listener as a partial click listener of the card
     *
     * @param listener
     */
    @Override
    public void setOnClickListener(Card.OnCardClickListener listener) {
        // The listener is registered as a partial-click listener with area id 9, instead of as a
        // click on the whole card.
        addPartialOnClickListener(9,listener);
    }
    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
    }

    public CharSequence getTextOverImage() {
        return mTextOverImage;
    }

    public void setTextOverImage(CharSequence textOverImage) {
        mTextOverImage = textOverImage;
    }

    @StringRes
    public int getTextOverImageResId() {
        return mTextOverImageResId;
    }

    public void setTextOverImageResId(@StringRes int textOverImageResId) {
        mTextOverImageResId = textOverImageResId;
    }

    public int getDrawableIdCardThumbnail() {
        return mDrawableIdCardThumbnail;
    }

    public void setDrawableIdCardThumbnail(@DrawableRes  int drawableIdCardThumbnail) {
        mDrawableIdCardThumbnail = drawableIdCardThumbnail;
    }

    public String getUrlCardThumbnail() {
        return mUrlCardThumbnail;
    }

    public void setUrlCardThumbnail(String urlCardThumbnail) {
        mUrlCardThumbnail = urlCardThumbnail;
    }


    public void setExternalCardThumbnail(DrawableExternal drawableExt) {
        mExternalCardThumbnail = drawableExt;
    }

    /**
     * Stores the path of the chosen audio file. It does nothing until an alarm has been set.
     */
    public void setExternalRingtonePath(String selectedAudio) {
        if (alarm != null) {
            alarm.externalRingtoneURI = selectedAudio;
        }
    }

    public AlarmDetailsFragment getFragment() {
        return fragment;
    }

    public void setFragment(AlarmDetailsFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Finds the changed toggle's day index by identity in dayToggles and writes its state to the
     * model. Only the first match is used, and a button not in the array leaves the model
     * unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean settingFound = false;
        int dayV = -1;
        for(int i=0;i<7;i++){
            if(!settingFound){
                if(buttonView == dayToggles[i]){
                    dayV = i;
                    settingFound = true;
                    alarm.setRepeatingDay(dayV, isChecked);
                }
            }
        }
    }

    /**
     * The picked hour and minute go into whichever time system is active, and the field is
     * reformatted. This needs setupInnerViewElements to have run, since timeEdit and enabledToggle
     * are used.
     */
    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
        if (alarm.isByzantineTime) {
            alarm.setByzantineTime(hourOfDay,minute);
            timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getByzantineTime(),getContext()));
        }
        else {
            alarm.setWorldTimeLocal(hourOfDay,minute);
            timeEdit.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getWorldTimeLocal(),getContext()));
        }

        // Setting a time also enables the alarm. The toggle's own listener then sets
        // alarm.isEnabled to true.
        if (!alarm.isEnabled) {
            enabledToggle.toggle();
        }
    }

    public void setAlarm(AlarmModel alarm) {
        this.alarm = alarm;
    }
    /**
     * Has an effect only after the views exist and an alarm is set. The number is 1-based, so 4
     * selects spinner position 3.
     */
    public void setAlarmRingtone(int ringtoneNumber) {
        if (ringtoneSpinner != null && alarm != null) {
            alarm.ringtone = ringtoneNumber;
            ringtoneSpinner.setSelection(ringtoneNumber-1);
        }

    }

    /**
     * After card init, build() method is called,<br/>
     * then you can get the card view with {@link it.gmariotti.cardslib.library.internal.Card#getCardView()}
     *
     *
     */
    public static final class SetupWizard{

        /**
         * Collects settings until build() creates the card. Fields that were never set keep their
         * defaults: 0, or null.
         */
        private final Context context;
        @LayoutRes
        private int innerLayoutId;
        private CharSequence title;
        private CharSequence subTitle;
        /**
         * Card Thumbnail
         */
        private DrawableExternal drawableExternal;
        @DrawableRes
        private int drawableId;
        private CharSequence textOverImage;
        @StringRes
        private int textOverImageResId = 0;
        private String drawableUrl;

        private ArrayList<BaseSupplementalAction> supplementalActions;
        private int supplementalActionsLayoutId;

        private AlarmModel alarm;
        private AlarmDetailsFragment fragment;

        private SetupWizard(Context context) {
            this.context = context;
        }

        public SetupWizard useInnerLayoutId(@LayoutRes int innerLayoutId) {
            this.innerLayoutId = innerLayoutId;
            return this;
        }

        public SetupWizard useDrawableExternal(DrawableExternal drawableExternal) {
            this.drawableExternal = drawableExternal;
            return this;
        }

        public SetupWizard useDrawableId(@DrawableRes int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public SetupWizard useDrawableUrl(String drawableUrl) {
            this.drawableUrl = drawableUrl;
            return this;
        }

        /**
         * Title
         * <p>Using a CharSecuence like {@link android.text.Spannable}, you can support rich style in the text</p>
         *
         * @param title title
         * @return wizard
         */
        public SetupWizard setTitle(CharSequence title){
            this.title=title;
            return this;
        }

        public SetupWizard setAlarmModel(AlarmModel alarm) {
            this.alarm = alarm;
            return this;
        }
        public SetupWizard setFragment(AlarmDetailsFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * SubTitle
         * <p>Using a CharSecuence like {@link android.text.Spannable}, you can support rich style in the text</p>
         *
         * @param subTitle subTitle
         * @return wizard
         */
        public SetupWizard setSubTitle(CharSequence subTitle){
            this.subTitle=subTitle;
            return this;
        }

        public SetupWizard setTextOverImage(CharSequence textOverImage) {
            this.textOverImage = textOverImage;
            return this;
        }

        public SetupWizard setTextOverImage(int textOverImageResId) {
            this.textOverImageResId = textOverImageResId;
            return this;
        }

        /**
         * Add some supplemental actions. Each action must be a class which extends {@link it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction}
         * <p>
         *     You have to provide the layout in terms of layoutId
         * </p>
         *
         * @param layoutId layoutId for supplemental actions
         * @param actions supplemental Actions
         * @return wizard
         */
        public SetupWizard setupSupplementalActions(@LayoutRes int layoutId,ArrayList<BaseSupplementalAction> actions){
            this.supplementalActionsLayoutId = layoutId;
            this.supplementalActions=actions;
            return this;
        }

        /**
         * Build a new AlarmDetailsMaterialCard
         *
         * @return the built card
         */
        public AlarmDetailsMaterialCard build() {
            //Init
            AlarmDetailsMaterialCard card;
            // An inner layout id of 0 means none was given, so the default large-image layout is
            // used.
            if (innerLayoutId != 0) {
                card = new AlarmDetailsMaterialCard(context, innerLayoutId);
            } else {
                card = new AlarmDetailsMaterialCard(context);
            }

            //Thumbnail
            if (drawableExternal != null) {
                // An external thumbnail takes priority, and the drawable id and URL are not passed
                // on. Otherwise both are passed, and the card's build() prefers the id when it is
                // non-zero.
                card.setExternalCardThumbnail(drawableExternal);
            } else {
                card.setDrawableIdCardThumbnail(drawableId);
                card.setUrlCardThumbnail(drawableUrl);
            }
            card.setTextOverImage(textOverImage);
            card.setTextOverImageResId(textOverImageResId);

            //Base information
            if (title!=null) card.setTitle(title.toString());
            // The title and subtitle are applied only when set, so the card's defaults stay
            // otherwise.
            if (subTitle!=null) card.setSubTitle(subTitle);

            //Supplemental actions
            if(supplementalActions!=null){
                for (BaseSupplementalAction action : supplementalActions) {
                    card.addSupplementalAction(action);
                }
            }
            // setupInnerViewElements reads the alarm and the fragment without null checks, so
            // callers need to supply both before the card's views are set up.
            if (alarm != null) {
                card.setAlarm(alarm);
            }
            if (fragment != null) {
                card.setFragment(fragment);
            }

            // The layout id for supplemental actions is always applied, even when it is 0 because
            // none were given.
            card.setLayout_supplemental_actions_id(supplementalActionsLayoutId);
            // Creates the thumbnail and applies the text over the image. The alarm-editing views
            // are bound later, when the card's inner views are set up.
            card.build();
            return card;
        }
    }



}
