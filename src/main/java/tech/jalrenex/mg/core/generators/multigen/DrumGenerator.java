/*
 * Builds a drum Motive for one voice by picking a pattern from the voice's lists and turning it
 * into three run lists on the motive. generateMotive stores the voice and numP first, because
 * pattern choice and volume scaling both read them. It then runs pattern selection, the second
 * run, the stable copy and the third run, in that order. The second run splits the pattern into a
 * stable first note plus relative octave steps, and the third run copies those notes with scaled
 * volume and the pattern's lengths.
 */
package tech.jalrenex.mg.core.generators.multigen;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import tech.jalrenex.mg.core.data.Motive;
import tech.jalrenex.mg.core.data.PInstrument;
import tech.jalrenex.mg.core.data.PNote;
import tech.jalrenex.mg.core.data.Voice;
import tech.jalrenex.mg.core.data.chords.Chord;
import tech.jalrenex.mg.core.data.patterns.CPattern;
import tech.jalrenex.mg.core.data.patterns.Pattern;
import tech.jalrenex.mg.core.data.patterns.SNPattern;
import tech.jalrenex.mg.core.data.tonality.Tonality;
import tech.jalrenex.mg.core.generators.BaseVoiceGenerator;

public class DrumGenerator extends BaseVoiceGenerator {
    private Pattern randomPatternForAccomp;
    private Voice voice;
    private HashMap<Double, Chord> harmony;
    private int octaveSummand;

    private LinkedList<Pattern> possiblePatternsNOW;

    private int lastNote;
    /**
     * Selects which of the voice's four pattern lists and volume settings apply; any value other
     * than 2, 3 or 4 falls back to the first set.
     */
    private int numP;
    private Double[] CHANCES_OF_NOTE_JUMP = {0.5, 0.15, 0.15, 0.07, 0.07, 0.06};
    private int[] SHIFTED_OCTAVE_ELEMENTS = {0, 1, 2, 3, 4, 5, 6, -5, -4, -3, -2, -1};



    public Motive generateMotive(HashMap<Double, Chord> harmony, Tonality tonality, int octaveSummand,
                                   int lastNote, int numberOfLoop, int numP, Voice voice) {
        Log.d("myLogs555535335", "generateMotive channel = " + numberOfLoop);
        this.voice = voice;
        this.numP = numP;
        setCurrentRandomPattern(numberOfLoop);

        currentMotive = new Motive();

        this.currentTonality = tonality;
        this.harmony = harmony;
        this.octaveSummand = octaveSummand;
        this.lastNote = lastNote;
        // A zero lastNote is treated as unset and is replaced with the tonality pitch.
        if(this.lastNote==0){
            this.lastNote = tonality.getPitch();
        }

        // Order matters: the stable list is filled from the second-run list, and the third run
        // reads both lists by the same index.
        generateSecondRun();
        convertSecondRunToStables();

        generateThirdRun();
        return currentMotive;
    }

    /**
     * Reads voice and numP, so generateMotive must assign both before calling this.
     */
    public void setCurrentRandomPattern(int numberOfLoop) {
        Log.d("myLogs555535335", "setCurrentRandomPattern channel = "+numberOfLoop);
        Log.d("myLogs555535335", "channel = " + numberOfLoop + " role = " + voice.role + " pinstrument = " + voice.pinstrument.RussianName);

        Log.d("myLogs555535335", " this.numP = "+ this.numP);
        LinkedList<Pattern> patterns = voice.DpossiblePattern1;

        if(this.numP==2){
            patterns = voice.DpossiblePattern2;
        }
        if(this.numP==3){
            patterns = voice.DpossiblePattern3;
        }
        if(this.numP==4){

            patterns = voice.DpossiblePattern4;
        }

        if(voice.rgPattern){
            //случайный паттерн
            Log.d("myLogs555535335", " tempPattern.size() = "+ patterns.size());
            // With random choice on, an empty list makes nextInt throw IllegalArgumentException.
            int numPattern = new Random().nextInt(patterns.size());
            Log.d("myLogs555535335", " numPattern = "+ numPattern);
            randomPatternForAccomp = patterns.get(numPattern);
        }else{
            //поочередно
            int numPattern = voice.getNumPattern()+1;
            // Round-robin uses a 1-based counter kept on the voice, so the sequence carries across
            // calls; with three patterns and a stored 3, the next value 4 exceeds the size, resets
            // to 1 and picks index 0.
            if(numPattern>patterns.size()){
                voice.setNumPattern(1);
                numPattern=1;
            }else{
                voice.setNumPattern(numPattern);
            }
            randomPatternForAccomp = patterns.get(numPattern-1);
        }
    }


    private void generateSecondRun() {
        CPattern cPattern = new CPattern();
        String scheme = "";
        int lastOctaveOfPNote = 0;
        // Each note's data is split on "~" into at least four fields, and field 1 is parsed as an
        // integer octave.
        for (int i = 0; i < randomPatternForAccomp.size(); i++) {
            PNote pNote = randomPatternForAccomp.getNotes().get(i);
            if (i == 0) { //создаем стабильную ноту и добавляем её
                lastOctaveOfPNote = Integer.parseInt(pNote.getData().split("~")[1]);
                // The first note keeps its absolute octave, length and volume change and becomes
                // its own SNPattern.
                PNote stablePNote = new PNote(lastOctaveOfPNote, pNote.getLength());
                stablePNote.setVolumeChange(pNote.getVolumeChange());
                cPattern.addPattern(new SNPattern(stablePNote));
            } else { //вычисляем изменение октавы каждой ноты и добавляем к придуманному паттерну
                int currentOctaveOfPNote = Integer.parseInt(pNote.getData().split("~")[1]);
                // Later notes keep fields 0, 2 and 3 but replace the octave with the step from the
                // previous note; octaves 2, 4, 3 give deltas 2 and -1, joined with ";".
                int delta = currentOctaveOfPNote - lastOctaveOfPNote;
                String pNoteData = pNote.getData().split("~")[0] + "~" + delta + "~" + pNote.getData().split("~")[2] + "~" + pNote.getData().split("~")[3];
                lastOctaveOfPNote = Integer.parseInt(pNote.getData().split("~")[1]);
                if (!scheme.equals("")) {
                    scheme += ";";
                }
                scheme += pNoteData;
            }
        }
        // A one-note pattern leaves the scheme empty, so only the stable part is added.
        if(!scheme.isEmpty()){
            cPattern.addPattern(new Pattern(scheme));
        }
        currentMotive.secondRunPatterns.add(cPattern);
    }

    /**
     * Adds the same CPattern objects rather than copies, so both lists hold one shared pattern per
     * index.
     */
    private void convertSecondRunToStables() {
        for (int i = 0; i < this.currentMotive.secondRunPatterns.size(); i++) {
            //создаем стабильные ноты
            currentMotive.secondRunStables.add(currentMotive.secondRunPatterns.get(i));
        }
    }

    private void generateThirdRun() {

        // Scale factor from the volume percent that matches numP; volume2 of 80 with numP 2 gives
        // 0.8, so a pattern volume change of 50 becomes a volume percent of 40.
        float coef =  (float)voice.volume1 / 100;
        if(this.numP==2){
            coef =  (float)voice.volume2 / 100;
        }
        if(this.numP==3){
            coef =  (float)voice.volume3 / 100;
        }
        if(this.numP==4){
            coef =  (float)voice.volume4 / 100;
        }

        // The cast holds because generateSecondRun only adds CPattern objects, and both copies
        // come from one shared object, so the j loop can index the stab notes by the pattern's
        // note count.
        for (int i = 0; i < this.currentMotive.secondRunStables.size(); i++) {
            //генерируем значения для третьего прогона
            //берем стабы
            CPattern tempStabs = new CPattern((CPattern) this.currentMotive.secondRunStables.get(i));
            //берем паттерны
            CPattern tempPattern = new CPattern(this.currentMotive.secondRunPatterns.get(i));
            //переносим значения громкости из паттерна в стабы
            for (int j = 0; j < tempPattern.getNotes().size(); j++) {
                //берем значение громкости из паттерна
                float volume = tempPattern.getNotes().get(j).getVolumeChange();

                tempStabs.getNotes().get(j).setVolumePercent(Math.round(coef*volume));
                // Once the scaled percent is stored, the note's volume change is overwritten with
                // the voice's own volume.
                tempStabs.getNotes().get(j).setVolumeChange(voice.getVolume());
                //переносим значения длительности из паттерна в стабы
                tempStabs.getNotes().get(j).setLength(tempPattern.getNotes().get(j).getLength());
                tempStabs.getNotes().get(j).setRhythmValueUpdate(true);
            }

            currentMotive.thirdRunPatterns.add(tempStabs);
        }
    }

    @Override
    public void setPossiblePatterns(PInstrument instrument, int numberOfLoop, Voice voice) {
    }
}
