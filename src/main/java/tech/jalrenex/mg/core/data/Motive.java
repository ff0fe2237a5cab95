package tech.jalrenex.mg.core.data;

import java.util.LinkedList;

import tech.jalrenex.mg.core.data.patterns.CPattern;
import tech.jalrenex.mg.core.data.patterns.Pattern;

/**
 * One bar of one voice, as a generator builds it in runs: the chosen pattern rebuilt as stable
 * note plus changes (second run), its stable notes (drums only), and the final notes with length and volume
 * (third run).
 */
public class Motive {

    public LinkedList<CPattern> secondRunPatterns = new LinkedList<>();
    public LinkedList<Pattern> secondRunStables = new LinkedList<>();
    public LinkedList<CPattern> thirdRunPatterns = new LinkedList<>();
}
