// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
// A real Standard MIDI File reader (format 0 and 1) and a writer for ChangeSound.
package tech.jalrenex.mg.midisheetmusicmemo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** A parsed MIDI file: note tracks, time signature and tempo. */
public class MidiFile {

    /** One event as read: its absolute tick, the source track and the raw bytes (status first). */
    private static class Event {
        int tick;
        byte[] data;
        Event(int tick, byte[] data) { this.tick = tick; this.data = data; }
        int status() { return data[0] & 0xFF; }
    }

    private final String fileName;
    private final int format;
    private final int division;
    private final ArrayList<ArrayList<Event>> rawTracks = new ArrayList<ArrayList<Event>>();
    private final ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
    /** Key "rawTrack:channel" (format 0) or "rawTrack" (otherwise) to the index in tracks. */
    private final Map<String, Integer> trackIndex = new HashMap<String, Integer>();
    private TimeSignature time;
    private int totalPulses;

    private byte[] data;
    private int pos;

    public MidiFile(byte[] rawdata, String fileName) {
        this.fileName = fileName;
        if (rawdata == null) throw new MidiFileException("No data", 0);
        data = rawdata;
        pos = 0;
        if (!readId().equals("MThd")) throw new MidiFileException("Not a MIDI file", 0);
        int len = readInt();
        int headerEnd = pos + len;
        format = readShort();
        int ntracks = readShort();
        division = readShort();
        if ((division & 0x8000) != 0 || division == 0)
            throw new MidiFileException("SMPTE timing is not supported", pos);
        pos = headerEnd;

        int tempo = -1, num = -1, den = -1;
        for (int t = 0; t < ntracks && pos < data.length; t++) {
            String id = readId();
            int trackLen = readInt();
            int end = pos + trackLen;
            if (end > data.length) throw new MidiFileException("Truncated track", pos);
            if (!id.equals("MTrk")) { pos = end; t--; continue; }
            ArrayList<Event> events = readTrack(end);
            pos = end;
            rawTracks.add(events);
            for (Event e : events) {
                totalPulses = Math.max(totalPulses, e.tick);
                if (e.status() == 0xFF && e.data.length >= 3) {
                    int type = e.data[1] & 0xFF;
                    int off = metaDataOffset(e.data);
                    if (type == 0x51 && tempo < 0 && e.data.length - off >= 3) {
                        tempo = ((e.data[off] & 0xFF) << 16) | ((e.data[off + 1] & 0xFF) << 8) | (e.data[off + 2] & 0xFF);
                    } else if (type == 0x58 && num < 0 && e.data.length - off >= 2) {
                        num = e.data[off] & 0xFF;
                        den = 1 << (e.data[off + 1] & 0xFF);
                    }
                }
            }
            collectNotes(rawTracks.size() - 1, events);
        }
        data = null;
        if (tempo <= 0) tempo = 500000;
        if (num <= 0 || den <= 0) { num = 4; den = 4; }
        time = new TimeSignature(num, den, division, tempo);
        for (MidiTrack track : tracks) {
            for (MidiNote n : track.getNotes()) totalPulses = Math.max(totalPulses, n.getEndTime());
        }
    }

    private ArrayList<Event> readTrack(int end) {
        ArrayList<Event> events = new ArrayList<Event>();
        int tick = 0;
        int running = 0;
        while (pos < end) {
            tick += readVarLen();
            int status = data[pos] & 0xFF;
            if (status < 0x80) {
                if (running == 0) throw new MidiFileException("Data byte without status", pos);
                status = running;
            } else {
                pos++;
            }
            if (status == 0xFF) {
                int start = pos - 1;
                pos++; // type
                int len = readVarLen();
                pos += len;
                events.add(new Event(tick, slice(start, pos)));
                if ((data[start + 1] & 0xFF) == 0x2F) break;
            } else if (status == 0xF0 || status == 0xF7) {
                int start = pos - 1;
                int len = readVarLen();
                pos += len;
                events.add(new Event(tick, slice(start, pos)));
                running = 0;
            } else {
                running = status;
                int n = (status & 0xF0) == 0xC0 || (status & 0xF0) == 0xD0 ? 1 : 2;
                if (pos + n > end) throw new MidiFileException("Truncated event", pos);
                byte[] ev = new byte[n + 1];
                ev[0] = (byte) status;
                for (int i = 0; i < n; i++) ev[i + 1] = data[pos++];
                events.add(new Event(tick, ev));
            }
        }
        if (pos > end) throw new MidiFileException("Event runs past its track", end);
        return events;
    }

    private void collectNotes(int raw, ArrayList<Event> events) {
        Map<Integer, LinkedList<MidiNote>> open = new HashMap<Integer, LinkedList<MidiNote>>();
        int[] program = new int[16];
        int lastTick = 0;
        for (Event e : events) {
            lastTick = e.tick;
            int st = e.status();
            if (st >= 0xF0) continue;
            int ch = st & 0x0F;
            int cmd = st & 0xF0;
            if (cmd == 0xC0) {
                program[ch] = e.data[1] & 0x7F;
                continue;
            }
            if (cmd != 0x90 && cmd != 0x80) continue;
            int number = e.data[1] & 0x7F;
            int velocity = e.data[2] & 0x7F;
            Integer key = ch * 128 + number;
            if (cmd == 0x90 && velocity > 0) {
                MidiNote note = new MidiNote(e.tick, ch, number, velocity);
                MidiTrack track = trackFor(raw, ch);
                if (track.getNotes().isEmpty()) track.setInstrument(program[ch]);
                track.getNotes().add(note);
                LinkedList<MidiNote> list = open.get(key);
                if (list == null) open.put(key, list = new LinkedList<MidiNote>());
                list.add(note);
            } else {
                LinkedList<MidiNote> list = open.get(key);
                if (list != null && !list.isEmpty()) list.removeFirst().setEndTime(e.tick);
            }
        }
        for (LinkedList<MidiNote> list : open.values()) {
            for (MidiNote n : list) n.setEndTime(lastTick);
        }
    }

    private MidiTrack trackFor(int raw, int channel) {
        String key = format == 0 ? raw + ":" + channel : Integer.toString(raw);
        Integer idx = trackIndex.get(key);
        if (idx == null) {
            idx = tracks.size();
            tracks.add(new MidiTrack());
            trackIndex.put(key, idx);
        }
        return tracks.get(idx);
    }

    private int metaDataOffset(byte[] ev) {
        int p = 2;
        while (p < ev.length && (ev[p] & 0x80) != 0) p++;
        return p + 1;
    }

    private byte[] slice(int from, int to) {
        if (to > data.length) throw new MidiFileException("Truncated event", from);
        byte[] out = new byte[to - from];
        System.arraycopy(data, from, out, 0, out.length);
        return out;
    }

    private String readId() {
        if (pos + 4 > data.length) throw new MidiFileException("Unexpected end of file", pos);
        String s = new String(data, pos, 4);
        pos += 4;
        return s;
    }

    private int readInt() {
        if (pos + 4 > data.length) throw new MidiFileException("Unexpected end of file", pos);
        int v = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    private int readShort() {
        if (pos + 2 > data.length) throw new MidiFileException("Unexpected end of file", pos);
        int v = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
        pos += 2;
        return v;
    }

    private int readVarLen() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            if (pos >= data.length) throw new MidiFileException("Unexpected end of file", pos);
            int b = data[pos++] & 0xFF;
            v = (v << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) return v;
        }
        throw new MidiFileException("Bad variable-length number", pos);
    }

    public String getFileName() { return fileName; }
    public ArrayList<MidiTrack> getTracks() { return tracks; }
    public TimeSignature getTime() { return time; }
    public int getTotalPulses() { return totalPulses; }

    /** The end of the last note, in pulses. */
    public int EndTime() {
        int end = 0;
        for (MidiTrack track : tracks)
            for (MidiNote n : track.getNotes()) end = Math.max(end, n.getEndTime());
        return end;
    }

    /**
     * Writes this file again with the options applied: the tempo, each note track's instrument,
     * and no notes for tracks that are muted or not selected.
     */
    public boolean ChangeSound(FileOutputStream out, MidiOptions options) throws IOException {
        // This stub applies only the tempo, track selection, mute and instrument changes from
        // MidiOptions, and it ignores pauseTime, shifttime and the measure-loop fields. The
        // library's full MidiFile also uses pauseTime to start playback from that point and
        // repeats the looped measures when it writes the file.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        writeId(file, "MThd");
        writeInt(file, 6);
        writeShort(file, format);
        writeShort(file, rawTracks.size());
        writeShort(file, division);
        for (int raw = 0; raw < rawTracks.size(); raw++) {
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            int prevTick = 0;
            for (Event e : rawTracks.get(raw)) {
                byte[] ev = e.data.clone();
                int st = e.status();
                if (st == 0xFF && (ev[1] & 0xFF) == 0x51 && ev.length >= 6) {
                    int off = metaDataOffset(ev);
                    ev[off] = (byte) (options.tempo >> 16);
                    ev[off + 1] = (byte) (options.tempo >> 8);
                    ev[off + 2] = (byte) options.tempo;
                } else if (st < 0xF0) {
                    Integer idx = trackIndex.get(format == 0 ? raw + ":" + (st & 0x0F) : Integer.toString(raw));
                    int cmd = st & 0xF0;
                    if (idx != null && (cmd == 0x80 || cmd == 0x90)
                            && (idx >= options.tracks.length || !options.tracks[idx] || options.mute[idx]))
                        continue;
                    if (idx != null && cmd == 0xC0 && options.instruments != null && idx < options.instruments.length)
                        ev[1] = (byte) (options.instruments[idx] & 0x7F);
                }
                writeVarLen(track, e.tick - prevTick);
                prevTick = e.tick;
                track.write(ev);
            }
            writeId(file, "MTrk");
            writeInt(file, track.size());
            track.writeTo(file);
        }
        file.writeTo(out);
        return true;
    }

    private static void writeId(ByteArrayOutputStream o, String id) { o.write(id.getBytes(), 0, 4); }
    private static void writeInt(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24); o.write(v >>> 16); o.write(v >>> 8); o.write(v);
    }
    private static void writeShort(ByteArrayOutputStream o, int v) { o.write(v >>> 8); o.write(v); }
    private static void writeVarLen(ByteArrayOutputStream o, int v) {
        int buffer = v & 0x7F;
        while ((v >>= 7) > 0) {
            buffer <<= 8;
            buffer |= ((v & 0x7F) | 0x80);
        }
        while (true) {
            o.write(buffer & 0xFF);
            if ((buffer & 0x80) != 0) buffer >>= 8; else break;
        }
    }

    @Override
    public String toString() {
        return "MidiFile " + fileName + " tracks=" + tracks.size() + " " + time;
    }
}
