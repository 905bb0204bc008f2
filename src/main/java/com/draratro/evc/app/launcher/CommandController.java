/*
 * Keeps an in-memory Shortcut model in step with received packets and turns the DeviceInterface
 * calls into outgoing CommandMessage, ToggleMessage and SingleStatusMessage objects.
 * dispatchCommand is the entry point: code 6 packets carry one of four payload kinds that create,
 * clear or fill sections A, B, D and E, and code 59 packets are forwarded to the registered
 * handlers. The is* queries test whether a section exists, and the matching get* methods copy that
 * section into a fresh holder. applyBooleanPayload has to create a section before the other apply
 * methods or the getters can fill or read it. getModel and handleCommand are overridable hooks:
 * the model is fetched through getModel on every access, and every outgoing message leaves through
 * handleCommand.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;

import com.draratro.evc.app.launcher.CommandMessage.BasicCommand;
import com.draratro.evc.app.launcher.CommandMessage.LevelCommand;
import com.draratro.evc.app.launcher.CommandMessage.PairCommand;
import com.draratro.evc.app.launcher.CommandMessage.ModeCommand;
import com.draratro.evc.app.launcher.CommandMessage.SingleCommand;
import com.draratro.evc.app.launcher.CommandMessage.TimedCommand;
import com.draratro.evc.app.launcher.CommandMessage.TwoFieldCommand;
import com.draratro.evc.app.launcher.Shortcut.Group;
import com.draratro.evc.app.launcher.Shortcut.Label;
import com.draratro.evc.app.launcher.Shortcut.Panel;
import com.draratro.evc.app.launcher.Shortcut.Range;
import com.draratro.evc.app.launcher.Shortcut.Section;
import com.draratro.evc.app.launcher.TypedMessage.BooleanPayload;
import com.draratro.evc.app.launcher.TypedMessage.StringListPayload;
import com.draratro.evc.app.launcher.TypedMessage.TripleValuePayload;
import com.draratro.evc.app.launcher.TypedMessage.WordPayload;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;

/**
 * CommandController applies received packets to the Shortcut model returned by getModel() and
 * turns query and selection calls into outgoing messages for handleCommand, the hook through which
 * the service sends them to the HU; received 92 results go to the registered ItemEventHandlers. If
 * getModel() returns null, every model access hits the NullPointerException handlers and reports
 * false or null.
 */
public class CommandController implements DeviceInterface {
    private final String logTag = getClass().getSimpleName();

    /**
     * Handlers that receive code 59 packets; addEntry does no duplicate check, so a handler added
     * twice gets each packet twice.
     */
    private ArrayList<ItemEventHandler> listeners = new ArrayList<ItemEventHandler>();
    /**
     * Used only to resolve localized label text; once release sets it to null, every
     * label-building path throws NullPointerException, and the surrounding catch swallows it.
     */
    Context context = null;

    public CommandController(Context context) {
        this.context = context;
    }

    /**
     * After this call the object still accepts calls, but handlers no longer see packets and
     * label-building paths fail silently.
     */
    public void release() {
        listeners.clear();
        this.context = null;
    }

    @Override
    public void addEntry(ItemEventHandler l) {
        listeners.add(l);
    }

    /**
     * Each flag either installs a fresh, empty section or clears it, so any earlier data in that
     * section is dropped. The third flag controls B and D together, so the Range and the Group
     * appear or vanish as a pair. Example: flags first=true, second=false, third=true leave A, B
     * and D new and empty and E null.
     */
    private void applyBooleanPayload(BooleanPayload payload) {
        try {
            if (payload.getFirstFlag()) {
                getModel().setSectionA(getModel().new Section());
            } else {
                getModel().setSectionA((Section) null);
            }
            if (payload.getThirdFlag()) {
                getModel().setSectionB(getModel().new Range());
                getModel().setSectionD(getModel().new Group());
            } else {
                getModel().setSectionB((Range) null);
                getModel().setSectionD((Group) null);
            }
            if (payload.getSecondFlag()) {
                getModel().setSectionE(getModel().new Panel());
            } else {
                getModel().setSectionE((Panel) null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds section A in place. Entry 0 is the localized empty-playlist title, followed by one
     * Label per received string in order. Titles [x, y] therefore give three entries, and payload
     * index i becomes entry i+1. If A has not been created, the first field write throws before
     * anything is changed.
     */
    private void applyPlaylistEvent(StringListPayload payload) {
        // セクションのデータを作成する。
        try {
            Section sectionA = getModel().getSectionA();
            sectionA.end = payload.getSecondValue();
            sectionA.start = payload.getFirstValue();
            sectionA.expanded = payload.isFlag();
            sectionA.entries.clear();
            ArrayList<String> playlists = payload.getStrings();;
            sectionA.entries.add(getModel().new Label(context.getString(R.string.playlist_empty_playlist_title)));
            for (String title: playlists) {
                sectionA.entries.add(getModel().new Label(title));
            }
            getModel().setSectionA(sectionA);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills source panel E with six fixed localized labels and decoration group D with three;
     * refreshLabels rewrites these by index, so it depends on this order. The first payload value
     * goes to both E.x and D.count. E is stored before D is read, so when D is null the catch
     * fires with E already updated.
     */
    private void applyWordPayload(WordPayload payload) {
        try {
            Panel sectionE = getModel().getSectionE();
            sectionE.x = payload.getFirstValue();
            sectionE.span = payload.getThirdValue();
            sectionE.y = payload.getSecondValue();
            sectionE.entries.clear();
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_empty)));
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_usb)));
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_remote)));
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_ipod)));
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_cd_perfectly)));
            sectionE.entries.add(getModel().new Label(context.getString(R.string.playlist_player_source_cd_minioX)));
            getModel().setSectionE(sectionE);
            Group sectionD = getModel().getSectionD();
            sectionD.count = payload.getFirstValue();
            sectionD.entries.clear();
            sectionD.entries.add(getModel().new Label(context.getString(R.string.playlist_player_decoration_artist)));
            sectionD.entries.add(getModel().new Label(context.getString(R.string.playlist_player_decoration_music)));
            sectionD.entries.add(getModel().new Label(context.getString(R.string.playlist_player_decoration_album)));
            getModel().setSectionD(sectionD);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The two try blocks are separate, so a missing B does not stop D.count from being set, and
     * the reverse holds too. applyWordPayload also writes D.count, so the payload that arrives
     * last decides its value.
     */
    private void applyTripleValue(TripleValuePayload payload) {
        try {
            Range sectionB = getModel().getSectionB();
            sectionB.end = payload.getSecondValue();
            sectionB.start = payload.getFirstValue();
            getModel().setSectionB(sectionB);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            Group sectionD = getModel().getSectionD();
            sectionD.count = payload.getThirdValue();
            getModel().setSectionD(sectionD);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the same packet object to each handler in registration order. A ClassCastException
     * thrown by any handler ends the loop silently, so handlers later in the list miss that
     * packet.
     */
    private void notifyListChanged(final ModeMessage2 packet) {
        try {
            for (ItemEventHandler l: listeners) {
                l.send(packet);
            }
        } catch (ClassCastException e) {
        }
    }

    /**
     * Every query and selection method below reports true as soon as this returns without throwing
     * NullPointerException or ClassCastException; the result says nothing about a reply.
     */
    protected void handleCommand(final CommandPacket packet) {
    }

    @Override
    public void removeEntry(ItemEventHandler l) {
        listeners.remove(l);
    }
    
    public void prepareModel() {

    }
    
    /**
     * Called afresh at every model access and never cached in a field, so each read or write sees
     * whatever the override returns at that moment.
     */
    public Shortcut getModel() {
        return null;
    }

    /**
     * Routes by command code. Code 6 applies exactly one payload kind, tested in the order
     * boolean, string list, word, triple. Codes 57, 58 and 60 are accepted and ignored. Code 59
     * goes to the handlers. Any other code is only logged. A packet whose runtime class does not
     * match its code raises ClassCastException, which is caught here.
     */
    public void dispatchCommand(final CommandPacket packet) {
        try {
            switch (packet.getCommand()) {
            // 受信したデータをモデルに適用
            case 6:
                TypedMessage m = (TypedMessage) packet;
                if (true == m.isBooleanPayload()) {
                    BooleanPayload payload = (BooleanPayload) m.getPayload();
                    applyBooleanPayload(payload);
                } else if (true == m.isStringListPayload()) {
                    StringListPayload payload = (StringListPayload) m.getPayload();
                    applyPlaylistEvent(payload);
                } else if (true == m.isWordPayload()) {
                    WordPayload payload = (WordPayload) m.getPayload();
                    applyWordPayload(payload);
                } else if (true == m.isTripleValuePayload()) {
                    TripleValuePayload payload = (TripleValuePayload) m.getPayload();
                    applyTripleValue(payload);
                }
                break;
            case 57:
            case 58:
            case 60:
                break;
            case 59:
                notifyListChanged((ModeMessage2) packet);
                break;
            default:
                Logger.debug(logTag, "Unknown Command");
                break;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 各項目のラベルテキストを多言語対応
     */
    public void refreshLabels() {
        // Rewrites label texts by position and leaves counts and other fields alone. Each section
        // has its own try, so a missing or too-short section does not stop the others. If A holds
        // no entries, get(0) throws IndexOutOfBoundsException and only A is skipped.
        try {
            Section sectionA = getModel().getSectionA();
            sectionA.entries.get(0).setValue(context.getString(R.string.playlist_empty_playlist_title));
            getModel().setSectionA(sectionA);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            Panel sectionE = getModel().getSectionE();
            sectionE.entries.get(0).setValue(context.getString(R.string.playlist_player_source_empty));
            sectionE.entries.get(1).setValue(context.getString(R.string.playlist_player_source_usb));
            sectionE.entries.get(2).setValue(context.getString(R.string.playlist_player_source_remote));
            sectionE.entries.get(3).setValue(context.getString(R.string.playlist_player_source_ipod));
            sectionE.entries.get(4).setValue(context.getString(R.string.playlist_player_source_cd_perfectly));
            sectionE.entries.get(5).setValue(context.getString(R.string.playlist_player_source_cd_minioX));
            getModel().setSectionE(sectionE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        try {
            Group sectionD = getModel().getSectionD();
            sectionD.entries.get(0).setValue(context.getString(R.string.playlist_player_decoration_artist));
            sectionD.entries.get(1).setValue(context.getString(R.string.playlist_player_decoration_music));
            sectionD.entries.get(2).setValue(context.getString(R.string.playlist_player_decoration_album));
            getModel().setSectionD(sectionD);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when section D is present; a null D or a null model both give false. getGroupInfo
     * and containsIndex use this as their presence check.
     */
    @Override
    public boolean isEmpty() {
        try {
            return (null != getModel().getSectionD()) ? true: false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Copies D's count and one NameEntry per label, in list order, into a new holder; returns null
     * when D is absent.
     */
    @Override
    public ListHolder getGroupInfo() {
        ListHolder info = null;
        if (!isEmpty()) return info;
        try {
            Group section = getModel().getSectionD();
            info = new ListHolder();
            info.count = section.count;
            for (Label label: section.entries) {
                NameEntry name = new NameEntry();
                name.name = label.getValue();
                info.items.add(name);
            }
        } catch (NullPointerException e) {
            info = null;
        }
        return info;
    }

    @Override
    public boolean isRunning() {
        try {
            // The return value only says the status message was handed to handleCommand, not any
            // reply. The four status queries send codes 0 to 3: isRunning 0, isFull 1, isVisible
            // 2, isChanged 3.
            handleCommand(new SingleStatusMessage(0));
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when section A is present; getSummary uses this as its guard.
     */
    @Override
    public boolean isPaused() {
        try {
            return (null != getModel().getSectionA()) ? true: false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Reports the expanded flag that applyPlaylistEvent last copied into A; returns false when A
     * or the model is missing.
     */
    @Override
    public boolean isReady() {
        try {
            return getModel().getSectionA().expanded;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * id and kind both come from A, and count is A.end halved with integer division, so end 7
     * gives count 3. The copied items include the leading empty-playlist label.
     */
    @Override
    public ItemGroup getSummary() {
        ItemGroup info = null;
        if (!isPaused()) return info;
        try {
            Section section = getModel().getSectionA();
            info = new ItemGroup();
            info.id = section.start;
            info.kind = section.end;
            info.count = section.end / 2;
            info.items.clear();
            for (Label label: section.entries) {
                NameEntry name = new NameEntry();
                name.name = label.getValue();
                info.items.add(name);
            }
        } catch (NullPointerException e) {
            info = null;
        }
        return info;
    }

    @Override
    public boolean isFull() {
        try {
            handleCommand(new SingleStatusMessage(1));
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * True only when section E is present; getGroupData uses this as its guard.
     */
    @Override
    public boolean isSelected() {
        try {
            return (null != getModel().getSectionE()) ? true: false;
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Maps E.x to id, E.span to count and E.y to kind, then copies E's labels in order.
     */
    @Override
    public GroupInfo getGroupData() {
        GroupInfo info = null;
        if (!isSelected()) return info;
        try {
            Panel section = getModel().getSectionE();
            info = new GroupInfo();
            info.id = section.x;
            info.count = section.span;
            info.kind = section.y;
            for (Label label: section.entries) {
                NameEntry name = new NameEntry();
                name.name = label.getValue();
                info.items.add(name);
            }
        } catch (NullPointerException e) {
            info = null;
        }
        return info;

    }

    @Override
    public boolean isVisible() {
        try {
            handleCommand(new SingleStatusMessage(2));
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * True only when section B is present; getRange uses this as its guard.
     */
    @Override
    public boolean isEnabled() {
        try {
            return (null != getModel().getSectionB()) ? true: false;
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Returns a new pair holding B's start and end, so later changes to B do not affect it.
     */
    @Override
    public RangePair getRange() {
        RangePair range = null;
        if (!isEnabled()) return range;
        try {
            Range section = getModel().getSectionB();
            range = new RangePair();
            range.end = section.end;
            range.start = section.start;
        } catch (NullPointerException e) {
            range = null;
        }
        return range;
    }

    @Override
    public boolean isChanged() {
        try {
            handleCommand(new SingleStatusMessage(3));
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Only modes 0 and 1 send a ToggleMessage, carrying the mode as its state. Any other value
     * sends nothing and returns false.
     */
    @Override
    public boolean hasIndex(int mode) {
        try {
            ToggleMessage message = new ToggleMessage();
            switch (mode) {
            case 0:
                message.setState(0);
                handleCommand(message);
                return true;
            case 1:
                message.setState(1);
                handleCommand(message);
                return true;
            default:
                break;
            }
        } catch (NullPointerException e) {
        }
        return false;
    }

    /**
     * Sends nothing unless D is present. Then a 'where' of 0 or 1 becomes the BasicCommand mode of
     * a code-0 CommandMessage, and any other value returns false.
     */
    @Override
    public boolean containsIndex(int where) {
        try {
            if (!isEmpty()) return false;
            CommandMessage c = new CommandMessage(0);
            switch (where) {
            case 0:
                ((BasicCommand) c.getBody()).setMode(0);
                handleCommand(c);
                return true;
            case 1:
                ((BasicCommand) c.getBody()).setMode(1);
                handleCommand(c);
                return true;
            default:
                break;
            }
        } catch (NullPointerException e) {
        } catch (ClassCastException e) {
        }
        return false;
    }
    
    /**
     * Sends a code-2 command carrying the point's two values. A null point throws before
     * handleCommand and yields false.
     */
    @Override
    public boolean accepts(PointPair point) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(2);
            ((PairCommand) c.getBody()).setFirstValue(point.first);
            ((PairCommand) c.getBody()).setSecondValue(point.second);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * Sends a code-6 command with start as the first value and end as the second; a null range
     * yields false.
     */
    @Override
    public boolean acceptsRange(RangePair range) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(6);
            ((TwoFieldCommand) c.getBody()).setFirstValue(range.start);
            ((TwoFieldCommand) c.getBody()).setSecondValue(range.end);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }
    
    /**
     * The width picks the mode by swapping within each pair: 0 gives 1, 1 gives 0, 2 gives 3, 3
     * gives 2. The height becomes the level. Any other width sets mode 127 and returns false
     * without sending.
     */
    @Override
    public boolean acceptsSize(SizePair size) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(4);
            switch (size.width) {
            case 0:
                ((TimedCommand) c.getBody()).setMode(1);
                break;
            case 1:
                ((TimedCommand) c.getBody()).setMode(0);
                break;
            case 2:
                ((TimedCommand) c.getBody()).setMode(3);
                break;
            case 3:
                ((TimedCommand) c.getBody()).setMode(2);
                break;
            default:
                ((TimedCommand) c.getBody()).setMode(127);
                return result;
            }
            ((TimedCommand) c.getBody()).setLevel(size.height);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Finds the position among D's labels by building a new Label and calling indexOf, so whether
     * it matches depends on Label.equals. A name that is not found gives -1, and that -1 is still
     * sent as the mode of a code-5 command.
     */
    @Override
    public boolean acceptsName(NameEntry name) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(5);
            Label player = getModel().new Label(name.getName());
            int position = getModel().getSectionD().entries.indexOf(player);
            ((ModeCommand) c.getBody()).setMode(position);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Same lookup as acceptsName, but against E's source labels and sent as a code-3 LevelCommand;
     * an unmatched name sends -1.
     */
    @Override
    public boolean containsName(NameEntry name) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(3);
            Label player = getModel().new Label(name.getName());
            int position = getModel().getSectionE().entries.indexOf(player);
            ((LevelCommand) c.getBody()).setMode(position);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Looks the name up in A; the position counts the leading empty-playlist label, so the first
     * received title is sent as 1 in a code-1 command, and an unmatched name is sent as -1.
     */
    @Override
    public boolean removeName(NameEntry name) {
        try {
            boolean result = false;
            CommandMessage c = new CommandMessage(1);
            Label target = getModel().new Label(name.getName());
            int position = getModel().getSectionA().entries.indexOf(target);
            ((SingleCommand) c.getBody()).setValue(position);
            handleCommand(c);
            result = true;
            return result;
        } catch (NullPointerException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }
}
