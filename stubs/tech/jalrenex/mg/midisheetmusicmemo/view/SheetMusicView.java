// Stand-in (plain renderer): the sheet view of midisheetmusicmemo, written from its callers. It
// draws each track as a staff with plain note marks, shades the playing step that SheetData
// reports, and lays the same staffs out on pages for PDF and PNG export.
package tech.jalrenex.mg.midisheetmusicmemo.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import tech.jalrenex.mg.core.data.Settings;
import tech.jalrenex.mg.midisheetmusicmemo.KeySignature;
import tech.jalrenex.mg.midisheetmusicmemo.ListInt;
import tech.jalrenex.mg.midisheetmusicmemo.MidiFile;
import tech.jalrenex.mg.midisheetmusicmemo.MidiNote;
import tech.jalrenex.mg.midisheetmusicmemo.MidiOptions;
import tech.jalrenex.mg.midisheetmusicmemo.MidiTrack;
import tech.jalrenex.mg.midisheetmusicmemo.SheetData;
import tech.jalrenex.mg.midisheetmusicmemo.Staff;
import tech.jalrenex.mg.midisheetmusicmemo.TimeSignature;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;
import tech.jalrenex.mg.myjm.music.data.Score;

public class SheetMusicView extends View {
    /** Pixels per quarter note, unzoomed. */
    private static final float QUARTER_WIDTH = 40f;
    /** Pulses per quarter used for a jMusic score (beats are doubles there). */
    private static final int SCORE_QUARTER = 480;

    private final SheetData sd;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private ArrayList<Staff> staffs = new ArrayList<Staff>();
    private String title = "";
    private float zoom;
    private boolean shade;

    public SheetMusicView(Activity activity) {
        super(activity);
        sd = Settings.getInstance().getSheetData();
        zoom = activity.getResources().getDisplayMetrics().density;
        shadePaint.setColor(Color.argb(90, 255, 160, 0));
        setBackgroundColor(sd.getBackgroundColor());
    }

    /** A staff for a jMusic score (one per part), not shared with the player. */
    public void init2(Score score) {
        ArrayList<MidiNote> all = new ArrayList<MidiNote>();
        ArrayList<ArrayList<MidiNote>> parts = new ArrayList<ArrayList<MidiNote>>();
        int end = 0;
        for (Part part : score.getPartArray()) {
            ArrayList<MidiNote> notes = new ArrayList<MidiNote>();
            for (Phrase phrase : part.getPhraseArray()) {
                double beat = phrase.getStartTime();
                for (Note note : phrase.getNoteArray()) {
                    int start = (int) Math.round(beat * SCORE_QUARTER);
                    beat += note.getRhythmValue();
                    if (note.getPitch() < 0) continue;
                    MidiNote m = new MidiNote(start, part.getChannel(), note.getPitch(), note.getDynamic());
                    notes.add(m);
                    end = Math.max(end, (int) Math.round(beat * SCORE_QUARTER));
                }
            }
            parts.add(notes);
            all.addAll(notes);
        }
        TimeSignature time = new TimeSignature(4, 4, SCORE_QUARTER, 500000);
        KeySignature key = keyOf(all);
        staffs = new ArrayList<Staff>();
        for (ArrayList<MidiNote> notes : parts) {
            staffs.add(new Staff(notes, time, key, end, QUARTER_WIDTH / SCORE_QUARTER, sd));
        }
        shade = false;
        requestLayout();
        invalidate();
    }

    /** The sheet of a MIDI file (the selected tracks); its staffs become SheetData's for playback. */
    public void load(MidiFile file, MidiOptions options) {
        sd.setMainkey(-1, file.getTracks());
        build(file, options, sd.getMainKey());
        sd.setZoom(zoom);
        sd.resetCurrentPlayingMeasure();
        sd.setStaffs(staffs);
        shade = true;
        requestLayout();
        invalidate();
    }

    /** The sheet of a MIDI file for getPageCount/drawPage only; the player's SheetData is left alone. */
    public void loadPages(MidiFile file) {
        ArrayList<MidiNote> all = new ArrayList<MidiNote>();
        for (MidiTrack track : file.getTracks()) all.addAll(track.getNotes());
        build(file, null, keyOf(all));
        shade = false;
    }

    private void build(MidiFile file, MidiOptions options, KeySignature key) {
        title = file.getFileName() == null ? "" : file.getFileName();
        staffs = new ArrayList<Staff>();
        int total = Math.max(file.getTotalPulses(), file.EndTime());
        float pulseWidth = QUARTER_WIDTH / file.getTime().getQuarter();
        for (int i = 0; i < file.getTracks().size(); i++) {
            if (options != null && !options.tracks[i]) continue;
            MidiTrack track = file.getTracks().get(i);
            staffs.add(new Staff(track.getNotes(), file.getTime(), key, total, pulseWidth, sd));
        }
        if (staffs.isEmpty()) {
            staffs.add(new Staff(new ArrayList<MidiNote>(), file.getTime(), key, total, pulseWidth, sd));
        }
    }

    private static KeySignature keyOf(ArrayList<MidiNote> notes) {
        ListInt nums = new ListInt();
        for (MidiNote n : notes) nums.add(n.getNumber());
        return KeySignature.Guess(nums);
    }

    public float getZoom() { return zoom; }

    private int contentWidth() {
        int w = 0;
        for (Staff s : staffs) w = Math.max(w, s.getWidth());
        return w;
    }

    private int contentHeight() {
        int h = 0;
        for (Staff s : staffs) h += s.getHeight();
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (contentWidth() * zoom);
        int h = (int) (contentHeight() * zoom);
        setMeasuredDimension(Math.max(w, getSuggestedMinimumWidth()), Math.max(h, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(zoom, zoom);
        float y = 0;
        for (Staff s : staffs) {
            s.draw(canvas, paint, 0, y);
            y += s.getHeight();
        }
        if (shade && sd.getCurrentPlayingMeasureShadeXBegin() < 1e19f
                && sd.getCurrentPlayingMeasureShadeXEnd() > sd.getCurrentPlayingMeasureShadeXBegin()) {
            canvas.drawRect(sd.getCurrentPlayingMeasureShadeXBegin(), 0, sd.getCurrentPlayingMeasureShadeXEnd(), y, shadePaint);
        }
        canvas.restore();
    }

    // ---- Pages (SheetData's page size): lines of whole measures, all staffs in each line.

    private int measuresPerLine() {
        if (staffs.isEmpty()) return 1;
        Staff s = staffs.get(0);
        int usable = sd.getPageWidth() - 2 * sd.getLeftMargin() - s.getStartWidth();
        return Math.max(1, (int) (usable / s.getMeasureWidth()));
    }

    private int lineHeight() { return contentHeight() + 2 * sd.getNoteHeight(); }

    private int linesPerPage() {
        return Math.max(1, (sd.getPageHeight() - 3 * sd.getTitleHeight()) / Math.max(1, lineHeight()));
    }

    private int lineCount() {
        int measures = staffs.isEmpty() ? 1 : staffs.get(0).getMeasures();
        int per = measuresPerLine();
        return (measures + per - 1) / per;
    }

    public int getPageCount() {
        return Math.max(1, (lineCount() + linesPerPage() - 1) / linesPerPage());
    }

    /** Draws page number (from 1) on a canvas of getPageWidth() x getPageHeight(). */
    public void drawPage(Canvas canvas, int page) {
        canvas.drawColor(sd.getBackgroundColor());
        paint.setColor(Color.BLACK);
        paint.setTextSize(sd.getTitleHeight());
        canvas.drawText(title + "  " + page + "/" + getPageCount(), sd.getLeftMargin(), sd.getTitleHeight(), paint);
        int per = measuresPerLine();
        int firstLine = (page - 1) * linesPerPage();
        int lastLine = Math.min(lineCount(), firstLine + linesPerPage());
        float y = 2 * sd.getTitleHeight();
        for (int line = firstLine; line < lastLine; line++) {
            float sy = y;
            for (Staff s : staffs) {
                s.draw(canvas, paint, line * per, (line + 1) * per, 0, sy);
                sy += s.getHeight();
            }
            y += lineHeight();
        }
    }
}
