/*
 * Loads a bitmap font from a binary stream and measures, wraps and draws text with it on a MIDP
 * Graphics. The stream gives glyph rectangles in one shared image, then a sorted character table
 * in which each character lists one or more glyphs drawn on top of each other, then the image
 * bytes. Lookups go through searchChar. drawString places one line by anchor, while drawWrapped
 * runs wrapLines to get [first index, last index, pixel width] triples and hands them to drawLines
 * and drawLine. setClip stores a rectangle that drawGlyph uses to skip whole glyphs that would
 * cross it. Drawing needs a font built by the stream constructor, since the no-argument one leaves
 * chars and image null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Pixels above the baseline; a TOP anchor adds it to y, and together with descent it sets the
     * line pitch in drawLines.
     */
    public int ascent;

    /**
     * Extra pixels after each character, read signed so a font can also pull characters closer
     * together.
     */
    public int spacing;

    /**
     * Pixels below the baseline; a BOTTOM anchor subtracts it from y.
     */
    public int descent;

    /**
     * Advance of a space; drawChar always uses it for ' ', and charWidth uses it only when the
     * font has no glyph for ' '.
     */
    public int spaceWidth;

    /**
     * Read from one unsigned byte, so 0 to 255.
     */
    public int glyphCount;

    /**
     * Read from one unsigned byte, so 0 to 255.
     */
    public int charCount;

    /**
     * One row per glyph, indexed by the unsigned glyph number, with six columns filled in the
     * order the constructor reads them.
     */
    public short[][] glyphMetrics;

    /**
     * Must be in ascending order, since searchChar does a binary search over it; entry i belongs
     * with charGlyphs[i].
     */
    public char[] chars;

    /**
     * Glyph numbers per character, held in signed bytes and masked with 0xFF on use, so numbers
     * 128 to 255 still index glyphMetrics.
     */
    public byte[][] charGlyphs;

    /**
     * Single image holding every glyph; drawGlyph cuts each glyph out of it by clipping.
     */
    public Image image;

    /**
     * When true, drawGlyph skips any glyph not wholly inside the clip rectangle but still returns
     * its width.
     */
    public boolean clipEnabled;

    public int clipX;

    public int clipY;

    public int clipWidth;

    public int clipHeight;

    public BitmapFont() {
    }

    /**
     * Reads the whole stream and closes it; on any exception it only prints the trace, leaving the
     * fields read so far set, the rest at their defaults, and image possibly null.
     */
    public BitmapFont(DataInputStream inputStream) {
        try {
            // The first byte is read and discarded.
            inputStream.readByte();
            this.glyphCount = inputStream.readUnsignedByte();
            glyphMetrics = new short[this.glyphCount][6];

            for (int glyphIndex = 0; glyphIndex < this.glyphCount; ++glyphIndex) {
                // Read glyph metrics from the input stream and store them in the array
                glyphMetrics[glyphIndex][0] = (short) inputStream.readUnsignedByte(); // X in image
                glyphMetrics[glyphIndex][1] = (short) inputStream.readUnsignedByte(); // Y in image
                glyphMetrics[glyphIndex][2] = (short) inputStream.readUnsignedByte(); // Width
                glyphMetrics[glyphIndex][3] = (short) inputStream.readUnsignedByte(); // Height
                glyphMetrics[glyphIndex][4] = inputStream.readByte(); // X offset
                glyphMetrics[glyphIndex][5] = inputStream.readByte(); // Y offset
            }

            this.ascent = inputStream.readUnsignedByte();
            // The only signed value in this part of the header.
            this.spacing = inputStream.readByte();
            this.descent = inputStream.readUnsignedByte();
            this.spaceWidth = inputStream.readUnsignedByte();
            this.charCount = inputStream.readUnsignedByte();
            this.chars = new char[this.charCount];
            this.charGlyphs = new byte[this.charCount][];
            for (int charIndex = 0; charIndex < this.charCount; ++charIndex) {
                // readChar takes two bytes, high byte first.
                this.chars[charIndex] = inputStream.readChar();

                int numGlyphs = inputStream.readUnsignedByte();
                this.charGlyphs[charIndex] = new byte[numGlyphs];
                for (int k = 0; k < numGlyphs; ++k) {
                    // Glyph indices are stored as bytes and read back unsigned, up to 255.
                    this.charGlyphs[charIndex][k] = (byte) inputStream.readUnsignedByte();
                }
            }

            // Read the image data from the InputStream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            // Everything left in the stream is the image; it is copied in 128-byte chunks until
            // read returns -1.
            int bytesRead = inputStream.read(buffer);
            while (bytesRead != -1) {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }

            byte[] imageData = outputStream.toByteArray();
            // Throws if the bytes are not an image format the device can decode, which ends in the
            // catch below.
            this.image = Image.createImage(imageData, 0, imageData.length);

            // Closes the input and output streams
            outputStream.close();
            // The caller's stream is closed here when loading succeeds.
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only stores values for drawGlyph; the Graphics clip is not touched here.
     */
    public final void setClip(boolean enable, int x, int y, int width, int height) {
        this.clipEnabled = enable;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * Splits text into lines no wider than maxWidth, breaking after the last word that fit. It
     * keeps a running width of the pending text, each char counted as its width plus spacing. It
     * also remembers the last word end (lineEndIndex, lineLength) and the start of the latest word
     * after a space or newline. Empty text gives an empty array.
     */
    public final short[][] wrapLines(String text, int maxWidth) {
        char[] chars = text.toCharArray();
        Vector wrappedLines = new Vector();
        int lineStartIndex = 0;
        int lineEndIndex = 0;
        int lineLength = 0;
        boolean isFirstLine = true;
        int finalLineEndIndex = 0;
        int finalLineLength = 0;
        // States are 48 before any char, 67 inside a word, 83 after a space, and 78 when the line
        // must end now.
        int state = 48;

        for (int i = 0; i < chars.length; ++i) {
            char currentChar = chars[i];
            switch (currentChar) {
                case '\n':
                    // A newline ends the line at the char before it and forces an emit below.
                    lineEndIndex = i - 1;
                    lineLength = finalLineLength - this.spacing;
                    state = 78;
                    break;
                case ' ':
                    // Only a space directly after a word char moves the break point, so in a run
                    // of spaces the first one counts.
                    if (state == 67) {
                        lineEndIndex = i - 1;
                        lineLength = finalLineLength - this.spacing;
                    }
                    // Spaces always use spaceWidth here, even if the font has a glyph for ' '.
                    finalLineLength += this.spaceWidth + this.spacing;
                    state = 83;
                    break;
                default:
                    // The first non-space char after a finished line becomes the next line's
                    // start.
                    if (isFirstLine) {
                        lineStartIndex = i;
                        isFirstLine = false;
                    }
                    // Records where a word begins after a space or newline; an overflowing line
                    // carries on from here.
                    if (state == 83) {
                        finalLineEndIndex = i;
                    } else if (state == 78) {
                        finalLineEndIndex = i;
                    }
                    int charWidth = charWidth(currentChar);
                    finalLineLength += charWidth + this.spacing;
                    state = 67;
            }
            // The last char closes the final line, including itself.
            if (i == chars.length - 1) {
                lineEndIndex = i;
                lineLength = finalLineLength - this.spacing;
                state = 78;
            }
            // Example: every glyph 5 wide, spacing 1, spaceWidth 3, maxWidth 20, text "AB CD".
            // After 'A', 'B' and ' ' the running width is 16 and the break is end 1, width 11. 'C'
            // raises it to 22, so [0,1,11] is emitted, the next line starts at 3 and the width
            // falls to 6. 'D' is the last char and emits [3,4,11].
            if (finalLineLength >= maxWidth || state == 78) {
                short[] lineInfo = new short[3];
                // If no visible char was seen since the last line, the triple stays [0,0,0], which
                // drawLines skips.
                if (!isFirstLine) {
                    lineInfo[0] = (short) lineStartIndex;
                    lineInfo[1] = (short) lineEndIndex;
                    lineInfo[2] = (short) lineLength;
                }
                wrappedLines.addElement(lineInfo);
                // No word began after the break, so the next visible char starts the new line.
                if (finalLineEndIndex <= lineEndIndex) {
                    isFirstLine = true;
                } else {
                    lineStartIndex = finalLineEndIndex;
                    // The word that overflowed moves to the new line; the gap between the break
                    // and the word's start is taken off as spaceWidth per index step, with 2 added
                    // back.
                    finalLineLength -= (finalLineEndIndex - lineEndIndex) * this.spaceWidth - 2;
                }
                // Drops the emitted line and its trailing spacing from the running width.
                finalLineLength -= lineLength + this.spacing;
            }
        }

        // Indices and widths are stored as shorts, so text must stay below 32768 chars.
        short[][] wrappedArray = new short[wrappedLines.size()][];
        Enumeration elements = wrappedLines.elements();

        for (int lineIndex = 0; lineIndex < wrappedArray.length; ++lineIndex) {
            wrappedArray[lineIndex] = (short[]) elements.nextElement();
        }

        return wrappedArray;
    }

    /**
     * Measures only the char's first glyph, while drawChar advances by the widest of its glyphs.
     */
    private int charWidth(char character) {
        int width;
        short[] glyphInfo = this.findGlyph(character, 0);

        if (glyphInfo == null) {
            // Unknown chars print a message to the console and count as 0 wide.
            if (character != ' ') {
                System.out.println(new StringBuffer().append("Character ").append(character)
                        .append(" not found").toString());
                width = 0;
            } else {
                width = this.spaceWidth;
            }
        } else {
            width = glyphInfo[2];
        }

        return width;
    }

    /**
     * Returns the metrics row of the glyphIndex-th glyph listed for the char, or null if the font
     * lacks the char; the list must have that many entries.
     */
    private short[] findGlyph(char character, int glyphIndex) {
        int charIndex = this.searchChar(character, 0, this.chars.length - 1);
        if (charIndex == -1) {
            return null;
        }
        // & 0xFF turns the signed byte back into 0 to 255.
        return this.glyphMetrics[this.charGlyphs[charIndex][glyphIndex] & 0xFF];
    }

    // Lowercase ASCII letters are looked up as uppercase, so they are drawn and measured alike.
    private int searchChar(char character, int start, int end) {
        if (character >= 97 && character <= 122) {
            character = (char) (character - 32);
        }
        if (end < start) {
            return -1;
        }
        // Recursive binary search over chars, which must be sorted ascending; with at most 255
        // entries it recurses about eight levels.
        int middle = (start + end) / 2;
        if (this.chars[middle] == character) {
            return middle;
        }
        if (character < this.chars[middle]) {
            return this.searchChar(character, start, middle - 1);
        }
        return this.searchChar(character, middle + 1, end);
    }

    /**
     * searchChar finds lowercase ASCII letters as uppercase, so the font needs only capital forms.
     * An unknown char draws nothing and has width 0.
     */
    private int drawChar(Graphics graphics, char character, int x, int y) {
        if (character == ' ') {
            return this.spaceWidth;
        }
        int charIndex = this.searchChar(character, 0, this.chars.length - 1);
        if (charIndex == -1) {
            return 0;
        }

        byte[] glyphIndices = this.charGlyphs[charIndex];
        int maxWidth = 0;

        // Every glyph of a char is drawn at the same x and y, layered, and the advance is the
        // widest of them; each char must list at least one glyph.
        int glyphWidth = drawGlyph(graphics, this.glyphMetrics[glyphIndices[0] & 0xFF], x, y);
        maxWidth = Math.max(maxWidth, glyphWidth);

        for (int k = 1; k < glyphIndices.length; ++k) {
            glyphWidth = drawGlyph(graphics, this.glyphMetrics[glyphIndices[k] & 0xFF], x, y);
            maxWidth = Math.max(maxWidth, glyphWidth);
        }

        return maxWidth;
    }


    /**
     * Only chars after the first are followed by spacing. For example, with widths
     * 5 and 6 and spacing 1, "AB" measures 5+6+1=12.
     */
    public final int textWidth(char[] chars) {
        int width = 0;
        // An empty array measures 0.
        if (chars.length < 1) {
            return width;
        }
        int firstCharWidth = this.charWidth(chars[0]);
        width = width + firstCharWidth;
        for (int k = 1; k < chars.length; ++k) {
            width += this.charWidth(chars[k]);
            width += this.spacing;
        }
        return width;
    }

    /**
     * Draws one glyph with its top-left at x minus the x offset and y minus the y offset, and
     * returns its width as the advance.
     */
    private int drawGlyph(Graphics graphics, short[] glyphMetrics, int x, int y) {
        int adjustedX = x - glyphMetrics[4];
        int adjustedY = y - glyphMetrics[5];
        // The test is all-or-nothing: a glyph crossing any edge is not drawn at all, but its width
        // is still returned so the following chars keep their places.
        if (clipEnabled) {
            if (adjustedX < clipX) {
                return glyphMetrics[2];
            }
            if (adjustedX + glyphMetrics[2] > clipX + clipWidth) {
                return glyphMetrics[2];
            }
            if (adjustedY < clipY) {
                return glyphMetrics[2];
            }
            if (adjustedY + glyphMetrics[3] > clipY + clipHeight) {
                return glyphMetrics[2];
            }
        }
        // The Graphics clip is narrowed to the glyph's cell and the whole image is drawn shifted
        // by the glyph's image position, so only that glyph shows. The clip is left at this cell
        // afterwards, so later drawing must set its own.
        graphics.setClip(adjustedX, adjustedY, glyphMetrics[2], glyphMetrics[3]);
        graphics.drawImage(image, adjustedX - glyphMetrics[0], adjustedY - glyphMetrics[1], Graphics.TOP | Graphics.LEFT);
        return glyphMetrics[2];
    }

    /**
     * Draws one line and returns a width, treating y as the baseline. TOP (16), BOTTOM (32) and
     * VCENTER (2) move y, and RIGHT (8) or HCENTER (1) shift x by the measured width. With a right
     * or centered anchor it returns the measured width. Otherwise it returns the sum of advances,
     * which includes spacing after the last char, so "AB" with widths 5 and 6 and spacing 1
     * returns 13 rather than 12.
     */
    public final int drawString(Graphics graphics, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        if ((anchor & 16) != 0) {
            y += this.ascent;
        } else if ((anchor & 32) != 0) {
            y -= this.descent;
        } else if ((anchor & 2) != 0) {
            y += this.ascent / 2;
        }
        int textWidth = 0;
        if ((anchor & 8) != 0) {
            textWidth = this.textWidth(chars);
            x -= textWidth;
        } else if ((anchor & 1) != 0) {
            textWidth = this.textWidth(chars);
            x -= textWidth / 2;
        }
        // A width of 0 means nothing was measured, so this loop builds the width while drawing.
        if (textWidth == 0) {
            for (int k = 0; k < chars.length; ++k) {
                textWidth = textWidth + this.drawChar(graphics, chars[k], x + textWidth, y) + this.spacing;
            }
        } else {
            for (int k = 0; k < chars.length; ++k) {
                x = x + this.drawChar(graphics, chars[k], x, y) + this.spacing;
            }
        }
        return textWidth;
    }

    /**
     * Wraps text to width, draws as many lines as fit in the box, and returns every triple from
     * wrapLines, including any that did not fit.
     */
    public final short[][] drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int alignment) {
        short[][] wrappedLines = this.wrapLines(text, width);
        this.drawLines(graphics, text, wrappedLines, x, y, width, height, alignment);
        return wrappedLines;
    }

    private short[][] drawLines(Graphics graphics, String text, short[][] lineData, int x, int y, int width, int height, int alignment) {
        int maxLines;

        // Calculate the maximum number of lines based on height and font metrics
        if ((maxLines = height / (this.ascent + this.descent)) < 1) {
            maxLines = 1;
        }

        // Limit the number of lines to the provided total
        if (lineData.length < maxLines) {
            maxLines = lineData.length;
        }

        // Calculate the total height of the text block
        int textBlockHeight = maxLines == 1 ? maxLines * this.ascent : maxLines * (this.descent + this.ascent);
        int startY;

        // Determine the vertical starting position based on alignment
        if ((alignment & Graphics.BOTTOM) != 0) {
            // For bottom alignment y is the bottom of the block.
            startY = y - textBlockHeight + this.ascent;
        } else if ((alignment & Graphics.VCENTER) != 0) {
            // >> binds looser than -, so this adds half the spare height; with height 50 and three
            // lines of 13 the spare is 11 and the first baseline is y + 10 + 5.
            startY = y + this.ascent + (height - textBlockHeight >> 1);
        } else {
            startY = y + this.ascent;
        }

        // Adjust the horizontal starting position based on alignment
        if ((alignment & Graphics.RIGHT) != 0) {
            // x becomes the right edge or the center, and drawLine then shifts each line by its
            // own width.
            x += width;
        } else if ((alignment & Graphics.HCENTER) != 0) {
            x += width / 2;
        }

        // Draw each line of text
        for (int k = 0; k < maxLines; ++k) {
            // Width-0 triples, lines with no visible char, draw nothing but still use a line slot.
            if (lineData[k][2] != 0) {
                this.drawLine(graphics, text.toCharArray(), x, startY, alignment, lineData[k]);
            }
            startY = startY + this.descent + this.ascent;
        }

        return lineData;
    }

    /**
     * Draws chars lineData[0] through lineData[1] inclusive, so text must be the same string the
     * triples were made from.
     */
    private void drawLine(Graphics graphics, char[] text, int x, int y, int alignment, short[] lineData) {
        if ((alignment & Graphics.RIGHT) != 0) {
            x -= lineData[2];
        } else if ((alignment & Graphics.HCENTER) != 0) {
            x -= lineData[2] / 2;
        }

        // Render each character in the line with proper spacing
        for (int k = lineData[0]; k < lineData[1] + 1; ++k) {
            x = x + this.drawChar(graphics, text[k], x, y) + this.spacing;
        }
    }
}
