/*
 * Finds a phrase inside text while treating certain letter variants and spacing characters as
 * equal, and marks each hit with a background-color span. ignoreSearchCharacter folds one
 * character, and findString uses it to locate one match from an offset. findStringAndSplit and
 * findStringAndHighlight call findString from offset 0, feeding each match end back as the next
 * offset, until it reports (-1, -1). The split variant returns one snippet per hit; the highlight
 * variant returns the whole text, cut down to word windows around hits when it is longer than
 * MAX_FIND_LENGTH.
 */
package news;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.text.BreakIterator;
import java.util.Locale;

public class StringUtils {

    private static Character SPACE = ' ';
    private static String SEMISPACE = " \u200c\u200e\u200f";
    /**
     * Paired by position with FARSI_IGNORE: a character found at index i here is compared as the
     * character at index i there, so both strings must stay the same length.
     */
    private static String FARSI_SENSITIVE = "\u0622\u0623\u0625\u0626\u0649\u06cc\u0629\u0624\u06a9";
    private static String FARSI_IGNORE = "\u0627\u0627\u0627\u064a\u064a\u064a\u0647\u0648\u0643";
    /**
     * Word-break boundaries added on each side of a hit: 6 here for findStringAndHighlight, 8
     * below for findStringAndSplit.
     */
    private static int HIGHLIGHT_WORD_THRESHOLD = 6;
    private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 8;
    /**
     * Texts up to this length come back from findStringAndHighlight whole; longer ones are cut
     * down to windows around hits.
     */
    private static int MAX_FIND_LENGTH = 200;

    public static char ignoreSearchCharacter(char c) {
        int ignoreIndex = FARSI_SENSITIVE.indexOf(Character.toLowerCase(c));
        if (ignoreIndex >= 0) {
            c = FARSI_IGNORE.charAt(ignoreIndex);
        } else if (SEMISPACE.indexOf(c) >= 0) {
            c = SPACE;
        }
        return c;
    }

    /**
     * Returns the start and exclusive end of the first match at or after offset. It returns (-1,
     * -1) when there is none, or when the phrase is empty or longer than the text. Nonspacing
     * marks in the text are stepped over, so a match may span them.
     */
    public static Pair<Integer, Integer> findString(CharSequence srcText,
                                                   String phrase, int offset) {
        int srcLen = srcText.length();
        String srchText = phrase;
        int searchLen = srchText.length();
        int startMatch = offset;
        int matchOffset = 0;

        if (srcLen >= searchLen && searchLen > 0) {
            while (offset <= srcLen) {
                if (matchOffset >= searchLen) {
                    // Marks right after the last matched character are pulled into the match, so
                    // the returned end covers them.
                    while (offset < srcLen
                            && Character.getDirectionality(srcText
                            .charAt(offset)) == Character.DIRECTIONALITY_NONSPACING_MARK) {
                        ++offset;
                    }

                    return new Pair<>(startMatch, offset);

                }
                if (offset >= srcLen)
                    break;

                Character c = srcText.charAt(offset);
                if (Character.getDirectionality(c) == Character.DIRECTIONALITY_NONSPACING_MARK) {
                    offset++;
                    continue;
                }
                // For text "abcabd" and phrase "abd", "ab" matches at 0 and "c" fails, so the scan
                // restarts at 1 and returns (3, 6).
                if (ignoreSearchCharacter(c) == ignoreSearchCharacter(srchText
                        .charAt(matchOffset))) {
                    if (matchOffset == 0)
                        startMatch = offset;
                    matchOffset++;
                } else {
                    // A partial match that fails is tried again from the character after its start.
                    if (matchOffset > 0)
                        offset = startMatch;
                    matchOffset = 0;
                }
                offset++;
            }
        }
        return new Pair<>(-1, -1);
    }

    public static CharSequence[] findStringAndSplit(CharSequence srcText,
                                                     String phrase, int color) {
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(srcText);
        int offset = 0;
        while (true) {
            Pair<Integer, Integer> result = findString(srcText, phrase, offset);
            // findString returns (-1, -1) once no hit remains, which ends the loop; a hit always
            // has end > start, so each pass moves offset forward.
            if (result.second <= result.first) {
                break;
            }
            sb.setSpan(new HighlightSpan(color), result.first, result.second,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            offset = result.second;
        }

        BreakIterator wordIterator = BreakIterator.getWordInstance(new Locale(
                "ar-AE"));
        wordIterator.setText(sb.toString());
        HighlightSpan spans[] = sb.getSpans(0, sb.length(), HighlightSpan.class);

        CharSequence result1[] = new CharSequence[spans.length];
        int index1 = 0;

        // One snippet is built per hit, even when windows overlap, so neighboring hits can repeat
        // text.
        for (HighlightSpan span : spans) {
            SpannableStringBuilder segment = new SpannableStringBuilder();
            int startOffset = sb.getSpanStart(span);
            // Add threshold number of words to the left
            for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD; i++) {
                // A word and the space after it are two boundaries, so eight steps reach back
                // about four words of plain text; DONE at the text start ends the walk early.
                offset = wordIterator.preceding(startOffset);
                if (offset == BreakIterator.DONE) {
                    break;
                }
                startOffset = offset;
            }

            // Add threshold number of words to the right
            int endOffset = sb.getSpanEnd(span);
            for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD; i++) {
                offset = wordIterator.following(endOffset);
                if (offset == BreakIterator.DONE) {
                    break;
                }
                endOffset = offset;
            }

            if (endOffset > startOffset) {
                if (startOffset > 0) {
                    segment.append("...");
                }

                int destOffset = segment.length();
                // This is the distance from the window start to the hit, used to place the copied
                // span: a hit at 30 in a window from 12, after "...", lands at 3 + 18 = 21.
                int deffOffset = sb.getSpanStart(span) - startOffset;
                segment.append(srcText, startOffset, endOffset);
                TextUtils.copySpansFrom(sb, sb.getSpanStart(span),
                        sb.getSpanEnd(span), HighlightSpan.class, segment,
                        destOffset + deffOffset);
                if (endOffset < sb.length()) {
                    segment.append("...");
                }
            }

            result1[index1] = segment;
            index1++;
        }

        return result1;
    }

    public static CharSequence findStringAndHighlight(CharSequence srcText,
                                                      String phrase, int color) {
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(srcText);
        int offset = 0;
        while (true) {
            Pair<Integer, Integer> result = findString(srcText, phrase, offset);
            if (result.second <= result.first) {
                break;
            }
            sb.setSpan(new HighlightSpan(color), result.first, result.second,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            offset = result.second;
        }

        if (sb.length() > MAX_FIND_LENGTH) {
            SpannableStringBuilder finalSb1 = new SpannableStringBuilder();

            BreakIterator wordIterator = BreakIterator.getWordInstance(new Locale("ar-AE"));
            wordIterator.setText(sb.toString());

            HighlightSpan spans[] = sb.getSpans(0, sb.length(), HighlightSpan.class);
            int lastEndOffset = 0;
            for (HighlightSpan span : spans) {
                int startOffset = sb.getSpanStart(span);
                // Add threshold number of words to the left
                if (startOffset > lastEndOffset) {
                    for (int i = 0; i < HIGHLIGHT_WORD_THRESHOLD; i++) {
                        offset = wordIterator.preceding(startOffset);
                        if (offset == BreakIterator.DONE || offset < lastEndOffset) {
                            break;
                        }
                        startOffset = offset;
                    }
                } else {
                    startOffset = lastEndOffset;
                }

                // Add threshold number of words to the right
                int endOffset = sb.getSpanEnd(span);
                for (int i = 0; i < HIGHLIGHT_WORD_THRESHOLD; i++) {
                    offset = wordIterator.following(endOffset);
                    if (offset == BreakIterator.DONE) {
                        break;
                    }
                    endOffset = offset;
                }

                if (endOffset > startOffset) {
                    // The " ... " separator marks text skipped between the previous window's end
                    // and this window's start.
                    if (!finalSb1.equals("") && startOffset > lastEndOffset) {
                        finalSb1.append(" ... ");
                    }

                    int destOffset = finalSb1.length();
                    finalSb1.append(sb, startOffset, endOffset);
                    TextUtils
                            .copySpansFrom(sb, startOffset, endOffset, HighlightSpan.class,
                                    finalSb1, destOffset);
                }
                lastEndOffset = endOffset;
            }

            if ((sb.length() - lastEndOffset) > 0) {
                finalSb1.append(" ... ");
            }

            sb = finalSb1;
        }

        return sb;
    }

    /**
     * A dedicated subclass lets getSpans(HighlightSpan.class) pick out search hits alone, not
     * other background spans already present in srcText.
     */
    private static class HighlightSpan extends BackgroundColorSpan {

        public HighlightSpan(int color) {
            super(color);
        }
    }
}
