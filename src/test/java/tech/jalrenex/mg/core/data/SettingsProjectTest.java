/*
 * Exercises rules held by Settings itself. The first test changes many project fields, saves the
 * project as XML, switches everything to another project and loads the saved one back, comparing a
 * one-line description of the state before and after. The second test writes a sound bank file,
 * first cut short and then whole, and checks the download flag and the synthesizer's sound bank.
 */
package tech.jalrenex.mg.core.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.jalrenex.mg.TestApp;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.myjm.music.data.Note;
import tech.jalrenex.mg.myjm.music.data.Part;
import tech.jalrenex.mg.myjm.music.data.Phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules that Settings itself holds: a saved project reads back as the same project, and a
 * downloaded sound bank counts only when the file is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsProjectTest {

    private Settings settings;

    @Before
    public void setUp() throws Exception {
        settings = TestApp.loadData();
        // Starts from the default voices, so the description covers a known voice list.
        settings.setVoices(DataStorage.createDefaultVoices());
    }

    private static String describe(Settings s) {
        // Flattens everything a project should keep into one string, so a failed comparison shows
        // the lost field in the message; the melisma flag and chance are joined with no space,
        // e.g. false3.
        StringBuilder sb = new StringBuilder();
        sb.append(s.getCURRENT_TONALITY()).append(' ').append(s.getTEMPO().getPerMinute())
                .append(' ').append(s.getUSE_MELISMAS()).append(s.getMELISMAS_CHANCE())
                .append(' ').append(s.getHarmonizer());
        // Only columns 0 and 2 of each motive-structure row are compared.
        for (String[] row : s.MotiveStructureStorage().getMS()) sb.append(' ').append(row[0]).append(row[2]);
        for (Voice v : s.getVoices()) {
            sb.append(" | ").append(v.role).append(' ').append(v.channel).append(' ').append(v.pinstrument.name)
                    .append(' ').append(v.octaveSummand).append(' ').append(v.getVolume()).append(' ').append(v.volume2);
            List<Pattern> all = new ArrayList<>(ProjectXML.patternsOf(v));
            // Drum pattern lists 1 to 4 are appended after the patterns that patternsOf gives.
            for (int n = 1; n <= 4; n++) all.addAll(v.getDrumPatterns(n));
            for (Pattern p : all) sb.append(' ').append(p.getName()).append('=').append(p.getData());
        }
        for (Phrase bar : s.getTuneNotes()) {
            for (Note n : bar.getNoteArray()) sb.append(' ').append(n.getPitch()).append('/').append(n.getRhythmValue());
        }
        return sb.toString();
    }

    @Test
    public void savedProjectReadsBackAsTheSameProject() {
        settings.setTonalityPitch(9);
        settings.setTonalityType("minor");
        settings.getTEMPO().setTempo(96);
        settings.setUSE_MELISMAS(false);
        settings.setMELISMAS_CHANCE(3);
        // The return value is ignored; the call is made for its effect on the harmonizer that
        // describe prints.
        settings.getHarmonizerChordConsequents("I-VI-IV-V");
        settings.MotiveStructureStorage().addPMS(3);
        Voice melody = settings.getVoices().get(0);
        melody.octaveSummand = 12;
        melody.setVolume(77);
        // Dropping one melody pattern makes the saved list differ from the defaults restored
        // later.
        melody.MpossiblePattern.removeLast();
        Voice drums = settings.getVoiceForTrackID(9);
        drums.volume2 = 55;
        Part take = new Part();
        Phrase bar = new Phrase();
        bar.add(new Note(64, 2.0));
        bar.add(new Note(67, 2.0));
        take.add(bar);
        settings.updatePlayPart(take);
        // Tune notes are refreshed from the new play part, because describe reads getTuneNotes.
        settings.updateTuneNotes();
        String saved = describe(settings);

        settings.setNameProject("My song");
        settings.saveXML("4");
        // The project file name has the space encoded as %20 and the .pmg extension.
        File file = new File(settings.getPATH() + "/PROJECT/My%20song.pmg");
        assertTrue(file.isFile());

        // another project in between
        settings.setTonalityPitch(0);
        settings.setTonalityType("major");
        settings.getTEMPO().setTempo(150);
        settings.getHarmonizerChordConsequents("I-IV");
        settings.MotiveStructureStorage().delPMS(3);
        // Default voices and an empty play part replace the saved state, so the load has to
        // restore every field for the comparison to pass.
        settings.setVoices(DataStorage.createDefaultVoices());
        settings.updatePlayPart(new Part());
        settings.updateTuneNotes();

        assertTrue(settings.loadProject("My song"));
        assertEquals(saved, describe(settings));
        // The play part's first phrase also comes back holding the two take notes.
        assertEquals(Arrays.asList(64, 67), Arrays.asList(
                settings.getPlayPartPhrase(0).getNote(0).getPitch(), settings.getPlayPartPhrase(0).getNote(1).getPitch()));
    }

    @Test
    public void downloadedSoundBankCountsOnlyWhenComplete() throws Exception {
        File sf2 = new File(settings.getPATH() + "/SF2/bank.sf2");
        sf2.getParentFile().mkdirs();
        // A 100-byte RIFF file: the RIFF tag, then the little-endian chunk size 92 (its other
        // three bytes stay 0), then the form type sfbk, with every remaining byte zero.
        byte[] data = new byte[100];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, data, 0, 4);
        data[4] = 92; // RIFF size: 100 - 8
        System.arraycopy("sfbk".getBytes("US-ASCII"), 0, data, 8, 4);
        FileOutputStream out = new FileOutputStream(sf2);
        // Only 60 of the 100 bytes are written, fewer than the 8 + 92 the header declares, so
        // setting flag 1 does not hold and the flag reads -1.
        out.write(data, 0, 60); // cut off
        out.close();
        settings.setSFBank("bank.sf2");
        settings.setFlagDownloadSF2(1);
        assertEquals(-1, settings.getFlagDownloadSF2());

        out = new FileOutputStream(sf2);
        out.write(data);
        out.close();
        // With all 100 bytes written the size matches and the flag stays at 1; setCISF2 then makes
        // the synthesizer use this file.
        settings.setFlagDownloadSF2(1);
        assertEquals(1, settings.getFlagDownloadSF2());
        settings.setCISF2();
        assertEquals(sf2, settings.getSynthesizerNew().getSoundbank());
    }
}
