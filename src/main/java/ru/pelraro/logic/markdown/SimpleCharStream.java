/*
 * readChar serves characters from the buffer after a backup and asks the reader for new ones only
 * when the buffer is exhausted, recording each new character's line and column as it arrives.
 * beginToken marks where a token starts, and getImage and the begin/end getters then read that
 * token from the buffer, so they are meaningful only after beginToken and the token manager's
 * backups. The buffer is never trimmed, so memory grows with the input read since the last reInit.
 */
package ru.pelraro.logic.markdown;

import java.io.IOException;
import java.io.Reader;

/**
 * Character input for the token manager. Every character read since reInit stays in the buffer
 * with its line and column, so the token manager can back up over any number of characters it read
 * ahead and take the token's image from the buffer. End of input is reported as an IOException.
 */
public class SimpleCharStream {

    /**
     * Doubled on demand: the 257th character grows the arrays to 512.
     */
    private static final int INITIAL_BUFFER_SIZE = 256;

    private Reader inputStream;

    /**
     * Three parallel arrays: index i holds a character together with the line and column it was
     * read at.
     */
    private char[] buffer;
    private int[] bufline;
    private int[] bufcolumn;

    /* Index of the last character handed out. */
    private int bufpos;
    /* Number of characters in the buffer. */
    private int available;
    /* Index of the first character of the current token. */
    private int tokenBegin;

    /* Line and column of the last character read from the reader. */
    private int line;
    private int column;
    private boolean prevCharIsCR;
    private boolean prevCharIsLF;

    public SimpleCharStream(Reader dstream, int startline, int startcolumn) {
        reInit(dstream, startline, startcolumn);
    }

    public void reInit(Reader dstream, int startline, int startcolumn) {
        inputStream = dstream;
        buffer = new char[INITIAL_BUFFER_SIZE];
        bufline = new int[INITIAL_BUFFER_SIZE];
        bufcolumn = new int[INITIAL_BUFFER_SIZE];
        // -1 means nothing has been handed out yet, so the first readChar returns index 0.
        bufpos = -1;
        available = 0;
        tokenBegin = 0;
        line = startline;
        // One less than the start column because updateLineColumn increments before recording:
        // with startcolumn 1, the first character gets column 1.
        column = startcolumn - 1;
        prevCharIsCR = false;
        prevCharIsLF = false;
    }

    /* Starts a new token with the next character. */
    public char beginToken() throws IOException {
        char c = readChar();
        // After readChar, bufpos points at the new character, which becomes the token's first.
        tokenBegin = bufpos;
        return c;
    }

    public char readChar() throws IOException {
        // After a backup, characters already read are replayed from the buffer without touching
        // the reader.
        if (bufpos + 1 < available) {
            return buffer[++bufpos];
        }
        int read = inputStream.read();
        // bufpos is unchanged at the end of input, so a later backup stays relative to the last
        // character handed out.
        if (read == -1) {
            throw new IOException("End of input");
        }
        char c = (char) read;
        // available equals the array length when the arrays are full; growing before the store
        // keeps the index in range.
        if (available == buffer.length) {
            expandBuffer();
        }
        buffer[available] = c;
        updateLineColumn(c);
        bufline[available] = line;
        bufcolumn[available] = column;
        available++;
        return buffer[++bufpos];
    }

    /* Steps back over the last amount characters read; they are read again next. */
    public void backup(int amount) {
        // There is no bounds check; the token manager only backs up over characters it read ahead
        // within the current token.
        bufpos -= amount;
    }

    /* The characters of the current token. */
    public String getImage() {
        // Covers tokenBegin through bufpos inclusive; tokenBegin 4 and bufpos 6 give three
        // characters.
        return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
    }

    public int getBeginLine() {
        // Before the token's first character is in the buffer, falls back to the reader's current
        // position.
        return tokenBegin < available ? bufline[tokenBegin] : line;
    }

    public int getBeginColumn() {
        return tokenBegin < available ? bufcolumn[tokenBegin] : column;
    }

    public int getEndLine() {
        // Before any read, bufpos is -1 and the reader's current position is returned.
        return bufpos >= 0 ? bufline[bufpos] : line;
    }

    public int getEndColumn() {
        return bufpos >= 0 ? bufcolumn[bufpos] : column;
    }

    private void updateLineColumn(char c) {
        column++;
        if (prevCharIsLF) {
            prevCharIsLF = false;
            line++;
            column = 1;
        } else if (prevCharIsCR) {
            prevCharIsCR = false;
            if (c == '\n') {
                prevCharIsLF = true;
            } else {
                line++;
                column = 1;
            }
        }
        if (c == '\r') {
            prevCharIsCR = true;
        } else if (c == '\n') {
            prevCharIsLF = true;
        }
    }

    private void expandBuffer() {
        // Copies only the first available entries; bufpos and tokenBegin stay valid because no
        // index moves.
        int size = buffer.length * 2;
        char[] newBuffer = new char[size];
        int[] newBufline = new int[size];
        int[] newBufcolumn = new int[size];
        System.arraycopy(buffer, 0, newBuffer, 0, available);
        System.arraycopy(bufline, 0, newBufline, 0, available);
        System.arraycopy(bufcolumn, 0, newBufcolumn, 0, available);
        buffer = newBuffer;
        bufline = newBufline;
        bufcolumn = newBufcolumn;
    }
}
