/*
 * Shows a preset spinner, four numeric band pagers and a three-way sound mode pager, and keeps
 * them in step with a device reached through TandemServiceConnection. y() starts a TaskScheduler
 * and binds the service with uiHandler. On the CONNECT message, stateListener is registered and
 * loadPresets, setupPagers and setupControls run in that order, because the pagers are sized from
 * values read from the device. Device results arrive in stateListener, which stores them in
 * PresetState and moves the views. User changes go back to the device through setSlotValue, the
 * sound mode listener, the reset button and onItemSelected, and z() undoes the registration and
 * binding and drops the state.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.draratro.evc.app.launcher.DeviceInterface;
import com.draratro.evc.app.launcher.ItemEventHandler;
import com.draratro.evc.app.launcher.ModeMessage2;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.TaskScheduler;
import com.draratro.evc.app.launcher.util.TickCounter;

import java.util.ArrayList;

public class SoundSettingFragment extends android.support.v4.a.h implements IconChoiceDialogFragment.OnChoiceSelectedListener {

    private final float friction = 0.6f;

    private final String tag = this.getClass().getSimpleName();
    private TandemServiceConnection settingsService = new TandemServiceConnection();
    private PresetState state = null;
    /**
     * Spinner preset names and icons, built from presetTable by setupControls; their positions are
     * the spinner indices used by applyPreset and the reset button. The device's own preset names
     * are kept separately in PresetState.presetNames.
     */
    ArrayList<String> presetNames = new ArrayList<String>();
    ArrayList<Integer> presetIcons = new ArrayList<Integer>();
    private TaskScheduler updater = null;
    private ActionBarSoundSettingActivity.ListeningPositionSettings soundState = null;


    /**
     * Slot numbers serve both as TickCounter ids and as positions in pageIndices.
     */
    private final int slotZero  = 0;
    private final int slotOne   = 1;
    private final int slotTwo   = 2;
    private final int slotThree = 3;

    /**
     * Band selectors sent as the first value of a SizePair: typeZero for bandLevel1, typeOne for
     * bandLevel2, typeTwo for bandLevel3, and a literal 3 for bandLevel4.
     */
    private final int typeZero  = 0;
    private final int typeOne   = 1;
    private final int typeTwo   = 2;

    /**
     * Rows of {name string, selector drawable} in spinner order; the last row, index 5, is the
     * manual preset.
     */
    final int presetTable[][] = {
            { R.string.active_settings_preset_spinel_bassBoost, R.drawable.active_audio_spinel_bassboost_selector },
            { R.string.active_settings_preset_spinel_music,     R.drawable.active_audio_spinel_music_selector },
            { R.string.active_settings_preset_spinel_podcast,   R.drawable.active_audio_spinel_podcast_selector },
            { R.string.active_settings_preset_spinel_speech,    R.drawable.active_audio_spinel_speech_selector },
            { R.string.active_settings_preset_spinel_wave,      R.drawable.active_audio_spinel_wave_selector },
            { R.string.active_settings_preset_spinel_manual,    R.drawable.active_audio_spinel_manual_selector },
    };



    /**
     * Receives device results. A result that is not a SixValueResult raises ClassCastException and
     * is ignored, and so is any result that arrives while state is null.
     */
    private ItemEventHandler stateListener = new ItemEventHandler() {
        @Override
        public void process(ModeMessage2 message) {
            try
            {
                if(state != null)
                {
                    // The result carries the four band levels, the sound mode in getLevel and the
                    // device preset number in getMode.
                    ModeMessage2.SixValueResult result = (ModeMessage2.SixValueResult)message.getResult();
                    // All four levels still at -1 means no result has been stored yet, so only
                    // this first result scrolls the band pagers. Later results update the values
                    // and leave the pages where they are, unless applyPreset below detects a
                    // preset change.
                    if((state.bandLevel1 == -1) && (state.bandLevel2 == -1) && (state.bandLevel3 == -1) && (state.bandLevel4 == -1))
                    {
                        state.bandLevel1 = result.getFirstValue();
                        state.bandLevel2 = result.getSecondValue();
                        state.bandLevel3 = result.getThirdValue();
                        state.bandLevel4 = result.getFourthValue();

                        syncPagesToState();
                    }
                    else
                    {
                        state.bandLevel1 = result.getFirstValue();
                        state.bandLevel2 = result.getSecondValue();
                        state.bandLevel3 = result.getThirdValue();
                        state.bandLevel4 = result.getFourthValue();
                    }
                    state.soundMode  = result.getLevel();

                    // Runs after the levels are stored, because applyPreset may call
                    // syncPagesToState, which reads them.
                    applyPreset(result.getMode());
                    syncSoundMode();
                }
            }
            catch (ClassCastException ex)
            {
            }
        }
    };

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            // Logs every handled message at error level as a stack frame's method name followed by
            // msg.what.
            String methodName = Thread.currentThread().getStackTrace()[2].getMethodName()+":"+Integer.toString(msg.what);
            Logger.error(tag, methodName);

            try {
                switch (msg.what)
                {
                    case TandemServiceConnection.ServiceState.CONNECT:


                        // A null service interface or a missing view throws NullPointerException.
                        // That exception is caught below and skips the remaining setup steps for
                        // this message.
                        settingsService.getDeviceInterface().addEntry(stateListener);

                        settingsService.getDeviceInterface().isVisible();

                        loadPresets();
                        setupPagers();
                        setupControls();

                        break;
                    default:
                        break;
                }
            } catch (NullPointerException ex) {

            }
        }
    };

    /**
     * Stores value as the slot's latest page. The first time a slot is seen, it also registers a
     * TickCounter whose id is that slot. The counter reads pageIndices when it triggers, not when
     * it is created, so each trigger sends the page stored at that moment rather than every
     * intermediate page. Without an updater the page is still stored, but no counter is created.
     */
    private void setSlotValue(int slot, int value) {

        if (updater != null)
        {
            if (updater.findCounter(slot) == null) {
                TickCounter counter = new TickCounter(slot, 200, false)
                {
                    @Override
                    public void onTrigger()
                    {
                        String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
                        Logger.debug(tag, methodName);

                        int timerID = getId();
                        // The counter id is the slot, so this is the latest page recorded for that
                        // slot.
                        int pageIndex = pageIndices.get(timerID);
                        int paramInt = 0;
                        try
                        {
                            // Each slot maps to a different band: slot 0 to bandLevel2, slot 1 to
                            // bandLevel1, slot 2 to bandLevel4 and slot 3 to bandLevel3, matching
                            // the layouts used by syncPagesToState. An unknown id returns without
                            // sending anything or calling super.onTrigger.
                            switch (timerID) {
                                case slotZero: {
                                    paramInt = typeOne;
                                    state.bandLevel2 = pageIndex;
                                    break;
                                }
                                case slotOne: {
                                    paramInt = typeZero;
                                    state.bandLevel1 = pageIndex;
                                    break;
                                }
                                case slotTwo: {
                                    paramInt = 3;
                                    state.bandLevel4 = pageIndex;
                                    break;
                                }
                                case slotThree: {
                                    paramInt = typeTwo;
                                    state.bandLevel3 = pageIndex;
                                    break;
                                }
                                default:
                                    return;
                            }
                            DeviceInterface.SizePair pair = new DeviceInterface.SizePair(paramInt, pageIndex);
                            settingsService.getDeviceInterface().acceptsSize(pair);
                        }
                        catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                        super.onTrigger();
                    }
                };
                updater.addCounter(counter);
            }
        }

        pageIndices.set(slot, value);
    }

    /**
     * Labels count evenly spaced integer values running from minValue to maxValue.
     */
    public class RangeAdapter {
        public int count = 0;
        public int maxValue = 0;
        public int minValue = 0;
        private int offset = 0;
        protected int layoutRes;

        public RangeAdapter(Context context, int res) {
            layoutRes = res;
        }

        public int getCount() {
            return count;
        }

        /**
         * Spreads the range over count pages and rounds to the nearest value. With min -10, max 10
         * and count 21 the factor is 1, so index 3 gives 3.5, which is truncated to 3 and shown as
         * -7. count must be at least 2, which setupPagers guarantees.
         */
        public String formatValue(int index) {

            float factor = (float)(maxValue - minValue) / (float)(count - 1);
            double newValue = (index * factor) + 0.5;
            int intValue = (int)newValue;
            return String.valueOf(intValue + minValue);
        }

        public void setRange(int min, int max, int pages) {
            count = pages;
            minValue = min;
            maxValue = max;
        }
    }

    /**
     * Fixed labels for the sound mode pager: page 0 is soft, 1 is flat, 2 is sharp, and any other
     * index shows "UNKNOWN". The same 0 to 2 order is used by syncSoundMode and by the sound mode
     * listener.
     */
    public class LabelAdapter extends RangeAdapter{

        public LabelAdapter(Context context, int res) {
            super(context, res);

        }

        public void setCount(int count)
        {
            this.count = count;
        }
        @Override
        public String formatValue(int index) {
            String result = "UNKNOWN";

            switch (index) {
                case 2: {
                    result = o().getString(R.string.sound_setting_soundmode_sharp);
                    break;
                }
                case 1: {
                    result = o().getString(R.string.sound_setting_soundmode_flat);
                    break;
                }
                case 0: {
                    result = o().getString(R.string.sound_setting_soundmode_soft);
                    break;
                }
            }

            return result;
        }
    }


    /**
     * Latest page for each slot, indexed by the slot constants. setupPagers adds the four entries
     * that setSlotValue then overwrites with set.
     */
    private ArrayList<Integer> pageIndices = new ArrayList<Integer>();

    class DampedDynamics extends FlingDynamics {

        public DampedDynamics(float speed) {
        }
    }

    /**
     * Clamps page into the range 0 to pageCount - 1. A level of -1 shows page 0, and with
     * pageCount 11 a level of 15 shows page 10.
     */
    private void scrollToPage(CenterTopListView listView, int page) {
        listView.setNumberVisibility(true);
        if (page < 0)
            listView.setPage(0, false);
        else if (page >= state.pageCount)
            listView.setPage(state.pageCount - 1, false);
        else
            listView.setPage(page, false);
    }

    /**
     * Each band pager sits in a layout with a different number: layout_slot2 shows bandLevel2,
     * layout_slot0 bandLevel1, layout_slot3 bandLevel4 and layout_slot1 bandLevel3.
     */
    private void syncPagesToState() {
        View rootView = x();
        CenterTopListView pager0 = (CenterTopListView) ((RelativeLayout) rootView.findViewById(R.id.layout_slot2)).findViewById(R.id.centerTopListView);
        scrollToPage(pager0, state.bandLevel2);
        CenterTopListView pager1 = (CenterTopListView) ((RelativeLayout) rootView.findViewById(R.id.layout_slot0)).findViewById(R.id.centerTopListView);
        scrollToPage(pager1, state.bandLevel1);
        CenterTopListView pager2 = (CenterTopListView) ((RelativeLayout) rootView.findViewById(R.id.layout_slot3)).findViewById(R.id.centerTopListView);
        scrollToPage(pager2, state.bandLevel4);
        CenterTopListView pager3 = (CenterTopListView) ((RelativeLayout) rootView.findViewById(R.id.layout_slot1)).findViewById(R.id.centerTopListView);
        scrollToPage(pager3, state.bandLevel3);
    }

    private void syncSoundMode()
    {
        View rootView = x();
        CenterTopListView soundModePager = (CenterTopListView) ((RelativeLayout) rootView.findViewById(R.id.layout_sound_mode)).findViewById(R.id.centerTopListView_soundmode);
        soundModePager.setNumberVisibility(true);
        // Only sound modes 0 to 2 move the pager; any other value leaves it where it is.
        switch ( state.soundMode )
        {
            case 0:
            {
                soundModePager.setPage(0, false);
                break;
            }
            case 1:
            {
                soundModePager.setPage(1, false);
                break;
            }
            case 2:
            {
                soundModePager.setPage(2, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The two reads sit in separate try blocks, so a failure while getting the group data still
     * lets the labels load, and the reverse.
     */
    private void loadPresets() {
        try {
            DeviceInterface.GroupInfo groupInfo = settingsService.getDeviceInterface().getGroupData();

            ArrayList<String> temp = new ArrayList<String>();
            for (DeviceInterface.NameEntry entry : groupInfo.items)
                temp.add(new String(entry.getName()));

            // state.presetNames receives the device's own names, which onItemSelected and the
            // reset button search to find a device list position. count, kind and id become the
            // pagers' maximum, minimum and page count.
            state.presetNames.clear();
            state.presetNames.addAll(temp);

            state.maxValue = groupInfo.count;
            state.minValue = groupInfo.kind;
            state.pageCount = groupInfo.id;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        try {
            DeviceInterface.ListHolder holder = settingsService.getDeviceInterface().getGroupInfo();

            ArrayList<String> labels = new ArrayList<String>();
            for (DeviceInterface.NameEntry entry : holder.items)
                labels.add(new String(entry.getName()));

            state.presetLabels.clear();
            state.presetLabels.addAll(labels);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void setupPagers() {

        View rootView = x();

        // Uses at least 2 pages, so RangeAdapter.formatValue never divides by count - 1 = 0; a
        // pageCount of 0 or 1 becomes 2.
        int pages = state.pageCount <= 1 ? 2 : state.pageCount;

        RelativeLayout slot0viewGroup = (RelativeLayout) rootView.findViewById(R.id.layout_slot2);
        CenterTopListView slot0 = (CenterTopListView) slot0viewGroup.findViewById(R.id.centerTopListView);
        RangeAdapter rangeAdapter0 = new RangeAdapter(n(), R.layout.slot_list_item);
        rangeAdapter0.setRange(state.minValue, state.maxValue, pages);
        slot0.setDynamics(new DampedDynamics(friction));
        slot0.setAdapter(rangeAdapter0);
        // In these four listeners the int parameter named state hides the PresetState field. It is
        // the new page index that is passed to setSlotValue.
        slot0.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPageSettled(int index) {
                return false;
            }

            @Override
            public boolean onPageStateChanged(int state, int value) {
                Logger.debug("ttt", "onPageChange index = " + state);
                setSlotValue(slotZero, state);
                return false;
            }
        });

        RelativeLayout slot1viewGroup = (RelativeLayout)rootView.findViewById(R.id.layout_slot0);
        CenterTopListView slot1 = (CenterTopListView)slot1viewGroup.findViewById(R.id.centerTopListView);
        RangeAdapter rangeAdapter1 = new RangeAdapter(n(), R.layout.slot_list_item);
        rangeAdapter1.setRange(state.minValue, state.maxValue, pages);
        slot1.setDynamics(new DampedDynamics(friction));
        slot1.setAdapter(rangeAdapter1);
        slot1.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPageSettled(int index) {
                return false;
            }

            @Override
            public boolean onPageStateChanged(int state, int value) {
                Logger.debug("ttt", "onPageChange index = " + state);
                setSlotValue(slotOne, state);
                return false;
            }
        });

        RelativeLayout slot2viewGroup = (RelativeLayout)rootView.findViewById(R.id.layout_slot3);
        CenterTopListView slot2 = (CenterTopListView)slot2viewGroup.findViewById(R.id.centerTopListView);
        RangeAdapter rangeAdapter3 = new RangeAdapter(n(), R.layout.slot_list_item);
        rangeAdapter3.setRange(state.minValue, state.maxValue, pages);
        slot2.setDynamics(new DampedDynamics(friction));
        slot2.setAdapter(rangeAdapter3);
        slot2.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPageSettled(int index) {
                return false;
            }

            @Override
            public boolean onPageStateChanged(int state, int value) {
                Logger.debug("ttt", "onPageChange index = " + state);
                setSlotValue(slotTwo, state);
                return false;
            }
        });

        RelativeLayout slot3viewGroup = (RelativeLayout)rootView.findViewById(R.id.layout_slot1);
        CenterTopListView slot3 = (CenterTopListView)slot3viewGroup.findViewById(R.id.centerTopListView);
        RangeAdapter rangeAdapter4 = new RangeAdapter(n(), R.layout.slot_list_item);
        rangeAdapter4.setRange(state.minValue, state.maxValue, pages);
        slot3.setDynamics(new DampedDynamics(friction));
        slot3.setAdapter(rangeAdapter4);
        slot3.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPageSettled(int index) {
                return false;
            }

            @Override
            public boolean onPageStateChanged(int state, int value) {
                Logger.debug("ttt", "onPageChange index = " + state);
                setSlotValue(slotThree, state);
                return false;
            }
        });

        // setSlotValue uses set on these positions, so the four entries must exist before any page
        // change reaches it.
        pageIndices.add(Integer.valueOf(0));
        pageIndices.add(Integer.valueOf(0));
        pageIndices.add(Integer.valueOf(0));
        pageIndices.add(Integer.valueOf(0));

        RelativeLayout soundModeViewGroup = (RelativeLayout) rootView.findViewById(R.id.layout_sound_mode);
        CenterTopListView soundMode = (CenterTopListView) soundModeViewGroup.findViewById(R.id.centerTopListView_soundmode);
        LabelAdapter soundModeLabelAdapter = new LabelAdapter(n(), R.layout.slot_list_item);
        // Three pages, one for each LabelAdapter label.
        soundModeLabelAdapter.setCount(3);
        soundMode.setDynamics(new DampedDynamics(friction));
        soundMode.setAdapterAtPage(soundModeLabelAdapter, 1);
        soundMode.setPageChangeListener(new CenterTopListView.PageChangeListener() {
            @Override
            public boolean onPageSettled(int index) {
                return false;
            }

            @Override
            public boolean onPageStateChanged(int state, int value) {
                Logger.debug("ttt", "onPageChange index = " + state);

                // Sound mode changes are sent at once as a name string, without a TickCounter.
                // Pages outside 0 to 2 send nothing.
                String soundModeArray = null;
                switch (state) {
                    case 2: {
                        soundModeArray = new String(b(R.string.sound_setting_soundmode_sharp));
                        break;
                    }
                    case 1: {
                        soundModeArray = new String(b(R.string.sound_setting_soundmode_flat));
                        break;
                    }
                    case 0: {
                        soundModeArray = new String(b(R.string.sound_setting_soundmode_soft));
                        break;
                    }
                    default: {
                        return false;
                    }
                }

                DeviceInterface.NameEntry entry = new DeviceInterface.NameEntry(soundModeArray);
                settingsService.getDeviceInterface().acceptsName(entry);
                return false;
            }
        });
    }

    private void setupControls() {

        // The lists are cleared first, so a repeated CONNECT does not append a second copy of the
        // table.
        presetNames.clear();
        presetIcons.clear();
        for (int pairs[] : presetTable)
        {

            presetNames.add(b(pairs[0]));
            presetIcons.add(pairs[1]);
        }



        View rootView = x();
        NoShowListSpinner spinnerSetting = (NoShowListSpinner)rootView.findViewById(R.id.spinner_setting);
        spinnerSetting.setPrompt(b(R.string.sound_setting_preset));
        spinnerSetting.setOnClickSpinnerListener(new NoShowListSpinner.OnClickSpinnerListener() {
            @Override
            public void onSpinnerClick(SpinnerAdapter spinnerAdapter, CharSequence selection) {
                // Copies are handed to the dialog, so clearing the fields later does not change
                // the dialog's lists.
                ArrayList<String> copy = new ArrayList<String>(presetNames);
                ArrayList<Integer> copy2 = new ArrayList<Integer>(presetIcons);

                android.support.v4.a.g manager = new IconChoiceDialogFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("PRESET", copy);
                args.putIntegerArrayList("ICON_RES_LIST", copy2);
                args.putInt("INDEX", state.presetIndex);
                args.putInt("RESOURCE", R.string.sound_setting_preset);
                args.putInt("LAYOUT_RESOURCE", R.layout.preset_drop_down_item);
                manager.g(args);
                manager.a(SoundSettingFragment.this, 1);
                manager.a(p(), getClass().getName());
            }
        });

        Button restoreButton = (Button)rootView.findViewById(R.id.btn_reset);
        // Restores the settings returned by
        // ActionBarSoundSettingActivity.getListeningPositionSettings. If the target preset
        // differs, the device is asked to select it. If the preset already matches and is the
        // manual one, each band that differs is sent and stored. In either case the sound mode is
        // then sent if it differs.
        restoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
                Logger.debug(tag, methodName);

                // The settings are read again on each press and stay in soundState until z()
                // clears it.
                soundState = ((ActionBarSoundSettingActivity)n()).getListeningPositionSettings();
                if (soundState != null)
                {
                    // A target preset outside 0 to 5 leaves this at 0.
                    int currentPospaConfigParam = 0;
                    int targetPreset = soundState.getTaPreset();
                    int soundMode = soundState.getSubPreset();
                    // Device preset numbers 1 and 2 are swapped relative to the spinner order
                    switch (targetPreset)
                    {
                        case 0: {
                            currentPospaConfigParam = 0;
                            break;
                        }
                        case 1: {
                            currentPospaConfigParam = 2;
                            break;
                        }
                        case 2: {
                            currentPospaConfigParam = 1;
                            break;
                        }
                        case 3: {
                            currentPospaConfigParam = 3;
                            break;
                        }
                        case 4: {
                            currentPospaConfigParam = 4;
                            break;
                        }
                        case 5: {
                            currentPospaConfigParam = 5;
                            break;
                        }
                    }

                    if (state != null)
                    {
                        if (state.presetIndex != currentPospaConfigParam)
                        {
                            Logger.debug(tag, "Initial TA Preset " + Integer.toString(currentPospaConfigParam));
                            // The spinner name is translated to its position in the device list.
                            // indexOf returns -1 when the name is absent, and then nothing is sent.
                            String initialPreset = presetNames.get(currentPospaConfigParam);

                            int index = state.presetNames.indexOf(initialPreset);

                            DeviceInterface.GroupInfo groupInfo = settingsService.getDeviceInterface().getGroupData();

                            if (index >= 0)
                                settingsService.getDeviceInterface().containsName(groupInfo.items.get(index));
                        }
                        else if (state.presetIndex == presetNames.indexOf(o().getString(R.string.active_settings_preset_spinel_manual)))
                        {
                            // The else-if above matches the manual preset, the last presetNames
                            // entry at index 5, so bands are restored only when that preset is
                            // already active. Each band is sent and stored only if it differs,
                            // using the same selectors as the TickCounters, and then the pages are
                            // resynced from state.
                            if (state.bandLevel1 != soundState.getFrontLeftStep())
                            {
                                DeviceInterface.SizePair firstValue = new DeviceInterface.SizePair(typeZero, soundState.getFrontLeftStep());
                                settingsService.getDeviceInterface().acceptsSize(firstValue);
                                state.bandLevel1 = soundState.getFrontLeftStep();
                            }
                            if (state.bandLevel2 != soundState.getFrontRightStep())
                            {
                                DeviceInterface.SizePair secondValue = new DeviceInterface.SizePair(typeOne, soundState.getFrontRightStep());
                                settingsService.getDeviceInterface().acceptsSize(secondValue);
                                state.bandLevel2 = soundState.getFrontRightStep();
                            }
                            if (state.bandLevel3 != soundState.getRearLeftStep())
                            {
                                DeviceInterface.SizePair thirdValue = new DeviceInterface.SizePair(typeTwo, soundState.getRearLeftStep());
                                settingsService.getDeviceInterface().acceptsSize(thirdValue);
                                state.bandLevel3 = soundState.getRearLeftStep();
                            }
                            if (state.bandLevel4 != soundState.getRearRightStep())
                            {
                                DeviceInterface.SizePair fourthValue = new DeviceInterface.SizePair(3, soundState.getRearRightStep());
                                settingsService.getDeviceInterface().acceptsSize(fourthValue);
                                state.bandLevel4 = soundState.getRearRightStep();
                            }
                            syncPagesToState();
                        }
                        if (state.soundMode != soundMode)
                        {
                            String soundModeArray = null;
                            // Sound mode numbers map to the same soft, flat and sharp strings that
                            // the sound mode pager sends.
                            switch (soundMode)
                            {
                                case 2: {
                                    soundModeArray = new String(b(R.string.sound_setting_soundmode_sharp));
                                    break;
                                }
                                case 1: {
                                    soundModeArray = new String(b(R.string.sound_setting_soundmode_flat));
                                    break;
                                }
                                case 0: {
                                    soundModeArray = new String(b(R.string.sound_setting_soundmode_soft));
                                    break;
                                }
                            }
                            DeviceInterface.NameEntry entry = new DeviceInterface.NameEntry(soundModeArray);
                            settingsService.getDeviceInterface().acceptsName(entry);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a device preset number to a spinner index, swapping 1 and 2 and keeping 0, 3, 4 and 5,
     * then selects that index. Values outside 0 to 5 leave presetIndex and the spinner unchanged.
     * The band pages are resynced only when the index actually changes.
     */
    private void applyPreset(int presetIndex)
    {
        try
        {
            View rootView = x();

            NoShowListSpinner spinnerSetting = (NoShowListSpinner)rootView.findViewById(R.id.spinner_setting);
            // The spinner adapter is created on first use and is backed by the presetNames field
            // itself.
            if (spinnerSetting.getAdapter() == null)
            {
                ArrayAdapter<String> spinnerSettingAdapter = new ArrayAdapter<String>(n(), R.layout.simple_spinner_item_custom, presetNames);
                spinnerSettingAdapter.setDropDownViewResource(R.layout.preset_drop_down_item);
                spinnerSetting.setAdapter(spinnerSettingAdapter);
            }
            int tmp = this.state.presetIndex;
            // -1 marks a device number that has no spinner position.
            int presetIndexTemp = -1;
            switch (presetIndex)
            {
                case 0: {
                    spinnerSetting.setSelection(0);
                    presetIndexTemp = 0;
                    break;
                }
                case 1: {
                    spinnerSetting.setSelection(2);
                    presetIndexTemp = 2;
                    break;
                }
                case 2: {
                    spinnerSetting.setSelection(1);
                    presetIndexTemp = 1;
                    break;
                }
                case 3: {
                    spinnerSetting.setSelection(3);
                    presetIndexTemp = 3;
                    break;
                }
                case 4: {
                    spinnerSetting.setSelection(4);
                    presetIndexTemp = 4;
                    break;
                }
                case 5: {
                    spinnerSetting.setSelection(5);
                    presetIndexTemp = 5;
                    break;
                }
            }
            if (presetIndexTemp >= 0)
            {
                this.state.presetIndex = presetIndexTemp;
                if (tmp != presetIndexTemp) {
                    syncPagesToState();
                }
            }
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates sound_setting_fragment without attaching it to container.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sound_setting_fragment, container, false);
        return view;
    }

    /**
     * Creates a PresetState only if none exists, so an existing one keeps its device values.
     */
    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);
        if (state == null)
            state = new PresetState();
    }

    /**
     * Takes a spinner position, shows it, and asks the device to switch to the preset with the
     * same name, found by looking that name up in the device's own list. A position outside
     * presetNames ends in the IndexOutOfBoundsException catch, and nothing is sent.
     */
    @Override
    public void onItemSelected(int position) {

        try
        {
            View rootView = x();

            NoShowListSpinner spinnerSetting = (NoShowListSpinner)rootView.findViewById(R.id.spinner_setting);
            if (spinnerSetting.getAdapter() == null)
            {
                ArrayAdapter<String> spinnerSettingAdapter =
                        new ArrayAdapter<String>(n(), R.layout.simple_spinner_item_custom, presetNames);
                spinnerSettingAdapter.setDropDownViewResource(R.layout.preset_drop_down_item);
                spinnerSetting.setAdapter(spinnerSettingAdapter);
            }
            spinnerSetting.setSelection(position);

            String newPreset = presetNames.get(position);
            int index = state.presetNames.indexOf(newPreset);

            DeviceInterface.GroupInfo groupInfo = settingsService.getDeviceInterface().getGroupData();

            settingsService.getDeviceInterface().containsName(groupInfo.items.get(index));
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void e(Bundle savedInstanceState) {

        super.e(savedInstanceState);

    }

    /**
     * updater is created before binding, so it exists by the time the CONNECT message builds the
     * pagers. state is recreated here as well, because z() sets it to null.
     */
    @Override
    public void y() {
        super.y();

        if (state == null)
            state = new PresetState();

        updater = new TaskScheduler();
        updater.start(uiHandler);

        settingsService.bind(n().getApplicationContext(), uiHandler);
    }

    /**
     * Each service call has its own try, so a failure to remove the listener does not skip
     * unbinding. Setting state to null makes stateListener ignore later results, and a null
     * updater stops setSlotValue from creating counters.
     */
    @Override
    public void z() {

        try {
            settingsService.getDeviceInterface().removeEntry(stateListener);
        } catch (NullPointerException ex) {}

        try {
            settingsService.unbind(n().getApplicationContext());
        } catch (NullPointerException ex) {}

        updater.stop();
        updater = null;

        presetNames.clear();
        presetIcons.clear();
        state = null;
        soundState = null;
        super.z();
    }

    /**
     * Device-side values for the screen. The band levels start at -1, which stateListener treats
     * as not yet received. presetNames holds the device's names, separate from the spinner names
     * in the outer presetNames.
     */
    public class PresetState {
        int presetIndex = 0;
        int bandLevel1 = -1;
        int bandLevel2 = -1;
        int bandLevel4 = -1;
        int bandLevel3 = -1;
        int maxValue = 0;
        int minValue = 0;
        int pageCount = 0;
        int soundMode = 0;
        ArrayList<String> presetNames = new ArrayList<String>();
        ArrayList<String> presetLabels = new ArrayList<String>();
    }
}
