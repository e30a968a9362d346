/*
 * Finds a phrase in text while skipping non-spacing marks and folding some characters to others,
 * then marks each match with a highlight colour. findString is the matcher: it folds both sides
 * through ignoreSearchCharacter, strips marks from the phrase with removeNoneSpacingMarks and
 * steps over marks in the source. findStringAndHighlight and findStringAndSplit call it again and
 * again, each time from the end of the last match, and tag every match with a HighlightSpan. They
 * then use word boundaries from BreakIterator to cut text around the spans: the first returns one
 * excerpt, or the whole text when it is short, and the second returns one snippet per match.
 */
package ir.taltadex.fehrestbaha;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Various String utilities.
 *
 */
public class StringUtils {
    /**
     * Replacement for every character in SEMISPACE.
     */
    private static Character SPACE = 0x20;
    /**
     * Space, U+200C, U+200E and U+200F: all of them compare as a plain space.
     */
    private static String SEMISPACE = "\u0020\u200C\u200E\u200F";
    /**
     * FARSI_SENSITIVE and FARSI_IGNORE are parallel: the character at index i of the first folds
     * to the character at index i of the second. Both must keep the same length and order.
     */
    private static String FARSI_SENSITIVE = "\u0622\u0623\u0625\u0626\u0649\u06CC\u0629\u0624\u06A9";
    private static String FARSI_IGNORE = "\u0627\u0627\u0627\u064A\u064A\u064A\u0647\u0648\u0643";


    /**
     * Word boundaries kept on each side of a match in findStringAndHighlight.
     */
    private static int HIGHLIGHT_WORD_THRESHOLD = 6;
    /**
     * Word boundaries kept on each side of a match in findStringAndSplit.
     */
    private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 8;
    /**
     * Texts longer than this are cut down to excerpts around matches by findStringAndHighlight.
     */
    private static int MAX_FIND_LENGTH = 200;

    public static char ignoreSearchCharacter(char c) {
        char result;
        // Lowercasing is used only for this lookup. Characters with no fold come back unchanged,
        // so Latin letters still compare with their case.
        int ignores = FARSI_SENSITIVE.indexOf(Character.toLowerCase(c));
        if (ignores >= 0) {
            result = FARSI_IGNORE.charAt(ignores);
        } else if (SEMISPACE.indexOf(c) >= 0) {
            result = SPACE;
        } else {
            result = c;
        }
        return result;
    }

    /**
     * NFD splits composed characters into base and marks, then every Mn mark is removed. For
     * example, "é" becomes "e".
     */
    public static String removeNoneSpacingMarks(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{Mn}", "");
    }
    /**
     * Returns (start, end) of the first match at or after offset, end exclusive, in indices of
     * srcText. It returns (-1, -1) when there is no match, when the phrase is empty after mark
     * removal, or when the whole source is shorter than the phrase.
     */
    public static Pair<Integer, Integer> findString(CharSequence srcText, String phrase, int offset) {
        int srcLen = srcText.length();
        String srchText = StringUtils.removeNoneSpacingMarks(phrase);
        int searchLen = srchText.length();
        int matchOffset = 0;

        int startMatch = offset;

        if (srcLen < searchLen) {
            return new Pair<>(-1, -1);
        } else if (searchLen <= 0) {
            return new Pair<>(-1, -1);
        } else {
            // The loop runs one step past the last character, so a match that ends at the text's
            // end is still returned.
            while (offset <= srcLen) {
                if (matchOffset >= searchLen) {
                    // Marks after the last matched character are taken into the match, so a
                    // highlight covers them.
                    while (offset < srcLen && Character.getDirectionality(srcText.charAt(offset)) == Character.DIRECTIONALITY_NONSPACING_MARK) {
                        offset++;
                    }
                    return new Pair<>(startMatch, offset);
                } else if (offset >= srcLen) {
                    break;
                } else {
                    Character c = srcText.charAt(offset);
                    // Marks in the source never advance matchOffset, so "ab" with a mark between
                    // its letters still matches.
                    if (Character.getDirectionality(c) == Character.DIRECTIONALITY_NONSPACING_MARK) {
                        // non-spacing marks are skipped while matching
                    } else if (ignoreSearchCharacter(c) != ignoreSearchCharacter(srchText.charAt(matchOffset))) {
                        // Example: in "aab" with phrase "ab", the match begun at 0 fails at 1.
                        // Offset resets to 0, the increment moves it to 1, the match starts again
                        // at 1 and returns (1, 3).
                        if (matchOffset > 0) {
                            // restart the search right after the start of the failed partial match
                            offset = startMatch;
                        }
                        matchOffset = 0;
                    } else {
                        // startMatch records where the current partial match began.
                        if (matchOffset == 0) {
                            startMatch = offset;
                        }
                        matchOffset++;
                    }
                }
                offset++;
            }
        }
        return new Pair<>(-1, -1);
    }

    /**
     * Returns one snippet per match, in span order. A snippet is empty when its cut range is
     * empty.
     */
    public static CharSequence[] findStringAndSplit(CharSequence srcText, final String phrase, int color) {
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(srcText);
        int offset = 0;

        // Each search resumes at the previous match's end, so matches never overlap. The loop ends
        // when findString returns (-1, -1).
        while (true) {
            Pair<Integer, Integer> result;
            result = StringUtils.findString(srcText, phrase, offset);
            if (result.second <= result.first) {
                break;
            } else {
                sb.setSpan(new HighlightSpan(color), result.first, result.second, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                offset = result.second;
            }
        }

        BreakIterator wordIterator = BreakIterator.getWordInstance(new Locale("ar-AE"));
        wordIterator.setText(sb.toString());

        HighlightSpan[] spans = sb.getSpans(0, sb.length(), HighlightSpan.class);
        CharSequence[] spannedResult = new CharSequence[spans.length];
        int spanIndex = 0;
        for (HighlightSpan span: spans) {
            SpannableStringBuilder spanResult = new SpannableStringBuilder();

            int spanStartOffset = sb.getSpanStart(span);
            int startOffset = spanStartOffset;
            // Moves back up to 8 boundaries. Word boundaries fall at both ends of a word, so this
            // spans about four words with their gaps, and stops early at the text start.
            for (int wordCount=0; wordCount < SPLIT_HIGHLIGHT_WORD_THRESHOLD; wordCount++) {
                offset = wordIterator.preceding(startOffset);
                if (offset == BreakIterator.DONE) break;
                startOffset = offset;
            }

            int spanEndOffset = sb.getSpanEnd(span);
            int endOffset = spanEndOffset;
            for (int wordCount=0; wordCount < SPLIT_HIGHLIGHT_WORD_THRESHOLD; wordCount++) {
                offset = wordIterator.following(endOffset);
                if (offset == BreakIterator.DONE) break;
                endOffset = offset;
            }

            // "..." marks text cut off before or after the snippet.
            if (endOffset > startOffset) {
                if (startOffset > 0) {
                    spanResult.append("...");
                }
                int destOffset = spanResult.length();
                // The match's distance from the snippet's start places the copied highlight at the
                // same word inside the snippet.
                int deffOffset = spanStartOffset - startOffset;
                spanResult.append(srcText, startOffset, endOffset);

                TextUtils.copySpansFrom(sb, spanStartOffset, spanEndOffset, HighlightSpan.class, spanResult, destOffset + deffOffset);

                if (endOffset < sb.length()) {
                    spanResult.append("...");
                }
            }
            spannedResult[spanIndex ++] = spanResult;
        }
        return spannedResult;
    }

    /**
     * Returns the whole text with every match highlighted when it has at most MAX_FIND_LENGTH
     * characters. Otherwise it returns only excerpts around the matches, joined by " ... ".
     */
    public static CharSequence findStringAndHighlight(CharSequence srcText, final String phrase, int color) {
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(srcText);
        int offset = 0;

        while (true) {
            Pair<Integer, Integer> result;
            result = StringUtils.findString(srcText, phrase, offset);
            if (result.second <= result.first) {
                break;
            } else {
                sb.setSpan(new HighlightSpan(color), result.first, result.second, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                offset = result.second;
            }
        }
        SpannableStringBuilder truncated;
        // Example: a 300-character text with one match in the middle becomes " ... " + about six
        // boundaries on each side of the match + " ... ".
        if (sb.length() > MAX_FIND_LENGTH) {
            truncated = new SpannableStringBuilder();

            int lastOffset = 0;
            BreakIterator wordIterator = BreakIterator.getWordInstance(new Locale("ar-AE"));
            wordIterator.setText(sb.toString());
            HighlightSpan[] spans = sb.getSpans(0, sb.length(), HighlightSpan.class);
            for (HighlightSpan span: spans) {
                int startOffset = sb.getSpanStart(span);
                // Growing backwards stops at lastOffset, so an excerpt never repeats text already
                // appended.
                if (startOffset > lastOffset) {
                    for (int wordCount = 0; wordCount < HIGHLIGHT_WORD_THRESHOLD; wordCount ++) {
                        offset = wordIterator.preceding(startOffset);
                        if (offset == BreakIterator.DONE) break;
                        if (offset < lastOffset) break;
                        startOffset = offset;
                    }
                } else {
                    // A match that starts inside the previous excerpt continues that excerpt, with
                    // no separator.
                    startOffset = lastOffset;
                }

                int endOffset = sb.getSpanEnd(span);
                for (int wordCount = 0; wordCount < HIGHLIGHT_WORD_THRESHOLD; wordCount ++) {
                    offset = wordIterator.following(endOffset);
                    if (offset == BreakIterator.DONE) break;
                    endOffset = offset;
                }

                if (endOffset > startOffset) {
                    // The separator goes in whenever there is a gap before the excerpt, including
                    // before the first excerpt when it does not begin at offset 0.
                    if (truncated.length() >= 0 && startOffset > lastOffset) {
                        truncated.append(" ... ");
                    }
                    int destOffset = truncated.length();
                    truncated.append(sb, startOffset, endOffset);
                    TextUtils.copySpansFrom(sb, startOffset, endOffset, HighlightSpan.class, truncated, destOffset);
                }
                // lastOffset is the end of the text appended so far; the gap test and the backward
                // limit for the next span use it.
                lastOffset = endOffset;
            }
            // " ... " is added when text remains after the last excerpt.
            if (sb.length() - lastOffset > 0) {
                truncated.append(" ... ");
            }
        } else {
            truncated = sb;
        }
        return truncated;
    }

    /**
     * A private subclass, so getSpans picks up only the highlights made here, not other
     * background-colour spans the text already carries.
     */
    private static class HighlightSpan extends BackgroundColorSpan {
        public HighlightSpan(int color) {
            super(color);
        }
    }
}
