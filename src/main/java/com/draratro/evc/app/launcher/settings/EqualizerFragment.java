/*
 * Shows one slider per equalizer band and a preset spinner, mirroring state held in PresetState
 * and exchanged with the device interface of a TandemServiceConnection. The y() override makes
 * sure a PresetState exists, starts a TaskScheduler and binds the connection. On CONNECT the
 * handler registers controllerListener, then runs loadPresets, setupControls and setupSliders.
 * Incoming ListResult messages overwrite band levels and the selected index. Slider moves are
 * coalesced per band through TickCounters that send the newest level kept in savedLevels, and the
 * store button and the choice dialog write back through accepts and removeName. The z() override
 * detaches everything and drops the state.
 */
package com.draratro.evc.app.launcher.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.a.g;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;

import com.draratro.evc.app.launcher.DeviceInterface;
import com.draratro.evc.app.launcher.ItemEventHandler;
import com.draratro.evc.app.launcher.ModeMessage2;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.TouchAreaFragment;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.TaskScheduler;
import com.draratro.evc.app.launcher.util.TickCounter;

import java.util.ArrayList;

/**
 * The spinner's click handler hands this fragment to the dialog together with the value 255.
 * onItemSelected is the interface method that receives an index.
 */
public class EqualizerFragment extends h implements IconChoiceDialogFragment.OnChoiceSelectedListener {

    private final String logTag = getClass().getSimpleName();
    private TandemServiceConnection controller = new TandemServiceConnection();

    /**
     * Built by setupSliders in the same order as presetState's bands. syncSliders indexes both
     * lists by position.
     */
    private SliderPanelView.SliderList sliders = null;
    private TaskScheduler scheduler = null;
    /**
     * Created by d() or y() when null, and set to null by z().
     */
    private PresetState presetState = null;
    private ActionBarSoundSettingActivity.EqualizerSettings activityState = null;

    /* Service Connectivity */
    private ItemEventHandler controllerListener = new ItemEventHandler() {
        @Override
        public void process(ModeMessage2 msg) {
            try {
                Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());


                // A result that is not a ListResult throws ClassCastException and is ignored.
                ModeMessage2.ListResult result = (ModeMessage2.ListResult) msg.getResult();
                final int dispBand = result.getItems().size();

                ArrayList<PresetState.Band> cachedBands = presetState.getBands();
                // Only the first dispBand cached bands change. If the result has more items than
                // there are cached bands, get throws IndexOutOfBoundsException after the earlier
                // bands were already updated, and the selection and spinner steps are skipped.
                for (int band = 0; band < dispBand; band++) {
                    cachedBands.get(band).setLevel(((ModeMessage2.ListResult.ListItem) result.getItems().get(band)).getValue());
                }
                // Passing the list that getBands returned is a no-op, because setBands finds it
                // equal to its own.
                presetState.setBands(cachedBands);
                // The kind value is taken as the selected preset index. Sliders are resynced only
                // when it changes, while the spinner is refreshed on every result.
                if (presetState.getSelectedIndex() != result.getKind()) {
                    presetState.setSelectedIndex(result.getKind());
                    syncSliders();
                }
                refreshSpinner();
            } catch (NullPointerException e) {
            } catch (ClassCastException e) {
            } catch (IndexOutOfBoundsException e) {
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            Logger.error(logTag, Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + Integer.toString(message.what));
            try {
                switch (message.what) {
                    // Queued CONNECT messages are removed only after setup, so a duplicate already
                    // queued does not run setup a second time.
                    case TandemServiceConnection.ServiceState.CONNECT:
                        /* register listener */
                        controller.getDeviceInterface().addEntry(controllerListener);
                        controller.getDeviceInterface().isFull();
                        /* load designated data */
                        loadPresets();
                        /* init ui parameters */
                        setupControls();
                        // setupSliders iterates the bands that loadPresets created, so it has to
                        // follow loadPresets.
                        setupSliders();
                        /* reset handler messages */
                        handler.removeMessages(TandemServiceConnection.ServiceState.CONNECT);
                        break;
                    // DISCONNECT only clears queued DISCONNECT messages; the UI and the state are
                    // left as they are.
                    case TandemServiceConnection.ServiceState.DISCONNECT:
                        handler.removeMessages(TandemServiceConnection.ServiceState.DISCONNECT);
                        break;
                }
            } catch (NullPointerException e) {
            }
        }
    };

    public class PresetState {
        /**
         * base acts as an exclusive ceiling: every stored level is at most base - 1. With base 13
         * a level of 20 becomes 12, while lower values, negatives included, pass unchanged.
         */
        public class Band {
            private int base;
            private int level;
            private int slot;

            Band(int base, int level, int slot) {
                this.base = base;
                this.level = (this.base <= level) ? this.base - 1 : level;
                this.slot = slot;
            }

            public int getLevel() {
                // Applies the same ceiling on read.
                return (this.base <= this.level) ? this.base - 1 : this.level;
            }

            public void setLevel(int level) {
                this.level = (this.base <= level) ? this.base - 1 : level;
            }
        }

        private ArrayList<String> presetNames = new ArrayList<String>();
        private ArrayList<Band> bands = new ArrayList<Band>();
        private int selectedIndex = -1;

        public PresetState ( ) {
            this.bands.clear();
        }

        public int getSelectedIndex( ) {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        /**
         * The guard keeps the list intact when it is passed its own list; otherwise clear() would
         * also empty the argument and addAll would copy nothing. Band does not override equals, so
         * the lists compare element by element by identity.
         */
        public void setBands( ArrayList<Band> bands) {
            if ( ! this.bands.equals ( bands) ) {
                this.bands.clear();
                this.bands.addAll(bands);
            }
        }

        /**
         * Returns the live list, not a copy. loadPresets and the listeners change bands through
         * it.
         */
        public ArrayList<Band> getBands() {
            return this.bands;
        }

        /**
         * Refills the same list object in place, and that list is what the ArrayAdapters in this
         * class wrap.
         */
        public void setPresetNames( ArrayList<String> names) {
            this.presetNames.clear();
            this.presetNames.addAll(names);
        }

        public ArrayList<String> getPresetNames() {
            return this.presetNames;
        }
    }

    /**
     * The adapter is created only if the spinner has none, and it wraps the live presetNames list.
     * The selection is then set from selectedIndex on every call.
     */
    private void refreshSpinner( ) {
        try {
            NoShowListSpinner spinner = (NoShowListSpinner) x( ).findViewById(R.id.equalizer_spinner);
            if ( spinner.getAdapter( ) == null ) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(n().getApplicationContext(),
                        R.layout.spinner_custom_item, this.presetState.getPresetNames());
                spinner.setAdapter( adapter );
            }
            spinner.setSelection(this.presetState.getSelectedIndex());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void loadPresets( ) {
        try {

            // In the summary, id is the band count, kind is each band's base and count is its
            // slot. With id 5 and kind 13, this appends five bands of base 13 and level 0.
            DeviceInterface.ItemGroup group = controller.getDeviceInterface().getSummary();
            int countBands = group.id;
            for (int i = 0; i < countBands; i++) {
                PresetState.Band band = this.presetState.new Band(group.kind, 0, group.count);
                // Bands are appended to the existing list, not replaced.
                presetState.getBands().add(band);
            }
            ArrayList<String> names = new ArrayList<String>();
            // Names keep the summary's item order, which is the order that onItemSelected and the
            // store button use when indexing group.items.
            for (DeviceInterface.NameEntry item : group.items) {
                names.add(new String(item.getName()));
            }
            presetState.setPresetNames(names);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Latest slider value per band index, filled with one zero per band in setupSliders. The
     * counters read it, so a band sends its newest value when its counter fires.
     */
    ArrayList<Integer> savedLevels = new ArrayList<>();
    private void setupSliders( ) {
        SliderPanelView sliderPanelView=(SliderPanelView)x().findViewById(R.id.equalizerview);
        sliders = sliderPanelView.new SliderList();
        for (PresetState.Band band : presetState.getBands() ) {
            SliderPanelView.SliderItem knob = sliderPanelView.new SliderItem(band.base, band.level, null, 0, band.base, false, false );
            sliders.add(knob);
            savedLevels.add(0);
        }
        sliderPanelView.setSliderArray( sliders );

        sliderPanelView.setOnValueChangeListener(new SliderPanelView.ValueChangeListener() {
            @Override
            public void onValueSelected( int id, int value ) {
            }

            @Override
            public void onValueChanged( int id, int value ) {
                try {
                    // One counter per slider id. The value is stored after the check, so the
                    // counter sends and caches whatever value is latest at trigger time, not the
                    // first change that created it.
                    if ( scheduler.findCounter( id ) == null ) {
                        TickCounter counter = new TickCounter(id, 200, false) {
                            @Override
                            public void onTrigger() {
                                Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());
                                // Sends PointPair(band, level), then mirrors it into the cached
                                // band, where setLevel applies the base ceiling.
                                DeviceInterface.PointPair frag = new DeviceInterface.PointPair(this.getId(), savedLevels.get(this.getId())  );
                                controller.getDeviceInterface().accepts(frag);
                                ArrayList<PresetState.Band> cachedBands = presetState.getBands();
                                cachedBands.get(this.getId()).setLevel(savedLevels.get(this.getId()));
                                presetState.setBands(cachedBands);
                                super.onTrigger();
                            }
                        };
                        scheduler.addCounter(counter);
                    }
                    savedLevels.set(id, value);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // When isReady() returns false or throws, a TouchAreaFragment is added over
        // equalizer_cover, tagged with its simple class name. The tag lookup skips the add when
        // one is already found.
        boolean customEnabled = false;
        try {
            customEnabled = controller.getDeviceInterface().isReady();
        } catch (NullPointerException e) {
            Logger.error(logTag, "customPreset getEnable", e);
        }
        if(false == customEnabled){
            r ft = q().a();
            if (q().a(TouchAreaFragment.class.getSimpleName()) == null) {
                TouchAreaFragment fragment = new TouchAreaFragment();
                fragment.g(new Bundle());
                ft.a( R.id.equalizer_cover , fragment, TouchAreaFragment.class.getSimpleName());
                ft.c();
            }
        }
    }

    /**
     * selectedIndex is -1 until a device result sets it, so the adapter is set here only if an
     * index is already known. Otherwise refreshSpinner adds it on the first ListResult.
     */
    private void setupControls( ) {
        NoShowListSpinner spinner = (NoShowListSpinner) x( ).findViewById(R.id.equalizer_spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(n().getApplicationContext(),
                R.layout.spinner_custom_item, this.presetState.getPresetNames());
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

        spinner.setPromptId(R.string.equalizer_spinner_prompt);
        if ( this.presetState.getSelectedIndex() >= 0 ) {
            spinner.setAdapter(adapter);
            spinner.setSelection(this.presetState.getSelectedIndex());
        }
        spinner.setOnClickSpinnerListener(new NoShowListSpinner.OnClickSpinnerListener() {
            @Override
            public void onSpinnerClick(SpinnerAdapter adapter, CharSequence prompt) {
                // The dialog receives the preset names, the current index, the prompt string and
                // the row layout through its arguments.
                g dialog = new IconChoiceDialogFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("PRESET",  presetState.getPresetNames());
                args.putInt("INDEX", presetState.getSelectedIndex());
                args.putInt("RESOURCE", R.string.equalizer_spinner_prompt );
                args.putInt("LAYOUT_RESOURCE", android.R.layout.select_dialog_singlechoice);
                dialog.g(args);
                dialog.a(EqualizerFragment.this, 255);
                dialog.a(p(), getClass().getName());
            }
        });

        Button store = (Button) x().findViewById(R.id.btn_equalizer_store);
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());
                activityState = ((ActionBarSoundSettingActivity) n()).getEqualizerSettings();
                if ( activityState != null ) {
                    // If the current preset differs from the one the activity recorded, that
                    // initial preset's summary item is passed to removeName. Otherwise, each band
                    // whose level differs from the recorded step is sent and cached.
                    int initIndex = activityState.getPreset();
                    if ( presetState != null ) {
                        // restore
                        if ( presetState.getSelectedIndex() != initIndex ) {
                            // restore the initial preset
                            Logger.debug(logTag, "Initial EQ Preset " + Integer.toString(initIndex));

                            DeviceInterface.ItemGroup ig;
                            ig = controller.getDeviceInterface().getSummary();
                            controller.getDeviceInterface().removeName(ig.items.get(initIndex));
                        } else {
                            // send levels that differ from the initial ones
                            ArrayList<PresetState.Band> bands = presetState.getBands();
                            ArrayList<Integer> actBands = activityState.getSteps();
                            int bandsSize = bands.size( );
                            for (int band = 0; band < bandsSize; band++) {
                                // Example: levels [3, 5] against recorded steps [3, 4] send only
                                // PointPair(1, 4) and set band 1 to 4.
                                if (bands.get(band).getLevel() != actBands.get(band) ) {
                                    DeviceInterface.PointPair frag = new DeviceInterface.PointPair(band, actBands.get(band));
                                    controller.getDeviceInterface().accepts(frag);
                                    bands.get(band).setLevel(actBands.get(band));
                                }
                            }
                            presetState.setBands ( bands );
                            syncSliders();
                        }
                    }
                }
            }
        });

        boolean customEnabled;
        try {
            customEnabled = controller.getDeviceInterface().isReady();
        } catch (NullPointerException e) {
            Logger.error(logTag, "customPreset getEnable", e);
            customEnabled = false;
        }
        // The store button is shown only when isReady() returns true.
        if(true == customEnabled){
            store.setVisibility(View.VISIBLE);
        } else {
            store.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expects sliders to hold at least as many items as there are bands. Each offset takes the
     * band's clamped level before rebuildKnobs is called.
     */
    private void syncSliders( ) {
        int bandsSize = this.presetState.getBands().size( );
        for (int i = 0; i < bandsSize; i++) {
            this.sliders.get(i).setOffset(this.presetState.getBands().get(i).getLevel());
        }
        this.sliders.rebuildKnobs();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_sound_setting_equalizer_custom without attaching it to container.
        return inflater.inflate(R.layout.fragment_sound_setting_equalizer_custom, container, false);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Keeps any existing state; z() sets presetState to null, and a new one is created when
        // this method or y() runs again.
        if ( this.presetState == null ) {
            this.presetState = new PresetState();
        }
        Button store = (Button) x().findViewById(R.id.btn_equalizer_store);
        // The store button starts hidden; setupControls sets its visibility after CONNECT.
        store.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes the chosen summary item to removeName and moves the spinner to it. selectedIndex in
     * presetState is left for the next device result to update. An index outside the summary's
     * items is caught and logged.
     */
    @Override
    public void onItemSelected(int index) {
        try {
            DeviceInterface.ItemGroup group = controller.getDeviceInterface().getSummary();
            controller.getDeviceInterface().removeName(group.items.get(index));

            NoShowListSpinner spinner = (NoShowListSpinner) x( ).findViewById(R.id.equalizer_spinner);
            if ( spinner.getAdapter( ) == null ) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(n().getApplicationContext(),
                        R.layout.spinner_custom_item, this.presetState.getPresetNames());
                spinner.setAdapter( adapter );
            }
            spinner.setSelection( index);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public void y() {
        super.y();

        // Recreates the state that z() cleared. The scheduler is started before binding, so it
        // exists once CONNECT leads to setupSliders and slider changes register counters.
        if ( this.presetState == null ) {
            this.presetState = new PresetState();
        }

        scheduler = new TaskScheduler();
        scheduler.start(handler);

        controller.bind(n().getApplicationContext(), handler);
    }

    @Override
    public void z() {

        try {
            // With the slider listener gone, drags no longer register counters on the scheduler
            // that is stopped below.
            SliderPanelView sliderPanelView = (SliderPanelView) x().findViewById(R.id.equalizerview);
            sliderPanelView.setOnValueChangeListener(null);

        } catch (NullPointerException e) {
        }

        // Each detach step has its own try, so one failure does not skip the rest.
        try {
            controller.getDeviceInterface().removeEntry(controllerListener);
        } catch (NullPointerException e) {
        }

        try {
            controller.unbind(n().getApplicationContext());
        } catch (NullPointerException e) {
        }

        scheduler.stop();
        scheduler=null;

        // Both states become null here; presetState is rebuilt by y() or d().
        this.presetState = null;
        this.activityState = null;
        super.z();

    }

}
