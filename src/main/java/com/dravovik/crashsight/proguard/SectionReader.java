/*
 * Reads the section header table of an ELF file and maps each section name to its file offset and
 * size. The caller passes the table offset, the entry count and the index of the string-table
 * section. The word size and the base offset are fixed at construction. read opens an
 * ElfFileReader, seeks to the table and parses each entry with readHeader in the 32 or 64 bit
 * layout, then resolves names through StringTable. The reader is held in a field and closed before
 * read returns.
 */
package com.dravovik.crashsight.proguard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public final class SectionReader {
    private String path;
    /**
     * Word size of the file; readHeader accepts only 32 or 64.
     */
    private long bits = 0;
    /**
     * Handed to ElfFileReader together with the path each time the reader is opened.
     */
    private long offset = 0;
    private ElfFileReader reader = null;

    /**
     * Holds one parsed entry; -1 marks offsets and addresses not yet read, while size, alignment
     * and entry size start at zero.
     */
    public static final class SectionHeader {
        private long nameOffset = -1;
        private long address = -1;
        private long offset = -1;
        private long size = 0;
        private long alignment = 0;
        private long entrySize = 0;

        public final long getNameOffset() {
            return this.nameOffset;
        }

        public final long getAddress() {
            return this.address;
        }

        public final long getOffset() {
            return this.offset;
        }

        public final long getSize() {
            return this.size;
        }

        public final long getAlignment() {
            return this.alignment;
        }

        public final long getEntrySize() {
            return this.entrySize;
        }

        public final void setNameOffset(long nameOffset) {
            this.nameOffset = nameOffset;
        }

        public final void setAddress(long address) {
            this.address = address;
        }

        public final void setOffset(long offset) {
            this.offset = offset;
        }

        public final void setSize(long size) {
            this.size = size;
        }

        public final void setAlignment(long alignment) {
            this.alignment = alignment;
        }

        public final void setEntrySize(long entrySize) {
            this.entrySize = entrySize;
        }
    }

    public SectionReader(String path, long bits, long offset) {
        this.path = path;
        this.bits = bits;
        this.offset = offset;
    }

    /**
     * Closes a reader left from an earlier call before opening a new one; a failing constructor is
     * logged and reported as false.
     */
    private boolean open() {
        if (this.reader != null && this.reader.close()) {
            this.reader = null;
        }
        try {
            this.reader = new ElfFileReader(this.path, this.offset);
            return true;
        } catch (Exception e) {
            LogUtil.logException(e);
            return false;
        }
    }

    // Reads one section header entry; field widths depend on 32 or 64 bit layout
    private SectionHeader readHeader() {
        SectionHeader sectionHeader = new SectionHeader();
        try {
            // Follows ELF section header order: name, type, flags, address, offset, size, link,
            // info, alignment, entry size. One entry is 40 bytes in the 32-bit layout and 64 in
            // the 64-bit one, and skipped fields are still read to keep the stream on the next
            // field.
            sectionHeader.setNameOffset(this.reader.readInt());
            // Section type, read and discarded.
            this.reader.readInt();
            if (32 == this.bits) {
                // Flags, 4 bytes here and 8 in the 64-bit branch.
                this.reader.readInt();
                sectionHeader.setAddress(this.reader.readInt());
                sectionHeader.setOffset(this.reader.readInt());
                sectionHeader.setSize(this.reader.readInt());
            } else {
                // Any bits value other than 32 or 64 ends the read with a logged error and null.
                if (64 != this.bits) {
                    LogUtil.logMessage("File format error");
                    return null;
                }
                this.reader.readLong();
                sectionHeader.setAddress(this.reader.readLong());
                sectionHeader.setOffset(this.reader.readLong());
                sectionHeader.setSize(this.reader.readLong());
            }
            // Link and info are 4 bytes in both layouts and are discarded.
            this.reader.readInt();
            this.reader.readInt();
            if (32 == this.bits) {
                sectionHeader.setAlignment(this.reader.readInt());
                sectionHeader.setEntrySize(this.reader.readInt());
            } else {
                if (64 != this.bits) {
                    LogUtil.logMessage("File format error");
                    return null;
                }
                sectionHeader.setAlignment(this.reader.readLong());
                sectionHeader.setEntrySize(this.reader.readLong());
            }
            return sectionHeader;
        } catch (IOException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * Returns null if opening, seeking or any header read fails; otherwise a map of name to
     * section. Sections sharing a name overwrite earlier entries, so the later one wins.
     */
    public final HashMap<String, SectionInfo> read(long headerTableOffset, long headerCount, long stringTableIndex) {
        if (!open()) {
            if (this.reader != null && this.reader.close()) {
                this.reader = null;
            }
            return null;
        }
        // This failure path closes the reader itself because it lies outside the try whose finally
        // would do so.
        if (!this.reader.seek(headerTableOffset)) {
            if (this.reader != null && this.reader.close()) {
                this.reader = null;
            }
            return null;
        }
        Vector<SectionHeader> vector = new Vector<>();
        try {
            // Headers are read back to back from headerTableOffset, so each readHeader call must
            // consume exactly one entry. A header that can't be read fails the whole read.
            for (int i = 0; i < headerCount; i++) {
                SectionHeader header = readHeader();
                if (header == null) {
                    return null;
                }
                vector.add(header);
            }
            // The header at stringTableIndex describes the section holding all names; an index at
            // or past the number of headers makes Vector.get throw. Example: with 30 headers and
            // index 29, the last header's offset and size build the StringTable.
            SectionHeader sectionHeader = vector.get((int) stringTableIndex);
            StringTable stringTable = new StringTable(this.path, sectionHeader.getOffset(), sectionHeader.getSize());
            HashMap<String, SectionInfo> hashMap = new HashMap<>();
            for (SectionHeader header : vector) {
                // Each header's nameOffset is a position inside that string table.
                String name = stringTable.getString(header.getNameOffset());
                SectionInfo section = new SectionInfo();
                section.setOffset(header.getOffset());
                section.setSize(header.getSize());
                hashMap.put(name, section);
            }
            // Drops the table's data array after the last lookup so the map is returned without
            // keeping that array referenced.
            if (stringTable.data != null) {
                stringTable.data = null;
            }
            return hashMap;
        } finally {
            // The reader is closed on every return path and on an exception, but it is cleared
            // only when close() reports success.
            if (this.reader != null && this.reader.close()) {
                this.reader = null;
            }
        }
    }
}
