/*
 * Renders a MIDI file's sheet music and exports it as a PDF or as PNG images. pages reads the
 * whole file and lets SheetMusicView lay out the pages. toPDF first tries Android's PdfDocument
 * and, if that is unavailable, falls back to writeRasterPdf, which assembles a PDF by hand from
 * one bitmap per page. toImages writes each page as a PNG next to the launcher icon. Every writer
 * takes the page size from Settings' SheetData, and the public methods log failures and return
 * null or 0 instead of throwing.
 */
package tech.jalrenex.mg.core.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

import tech.jalrenex.mg.R;
import tech.jalrenex.mg.midisheetmusicmemo.MidiFile;
import tech.jalrenex.mg.midisheetmusicmemo.SheetData;
import tech.jalrenex.mg.midisheetmusicmemo.view.SheetMusicView;

/**
 * Settings.midiToPDF and saveAsImages: the sheet of a MIDI file on SheetData's page size, as a
 * PDF with one page per sheet page (Android's PdfDocument, or the pages as images where the
 * platform has no PDF support), or as one PNG per page.
 */
class SheetExport {

    private static final String LOG_TAG = "LogsSheetExport";

    /**
     * Reads the whole MIDI file into memory and returns a SheetMusicView that has already laid out
     * its pages; callers then ask it for the page count and draw pages by 1-based index.
     */
    private static SheetMusicView pages(String midiPath, Activity a) throws IOException {
        File midi = new File(midiPath);
        byte[] data = new byte[(int) midi.length()];
        InputStream in = new FileInputStream(midi);
        try {
            // read may return fewer bytes than asked, so the loop keeps going until the buffer is
            // full or the stream reports no more bytes.
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
        } finally {
            in.close();
        }
        SheetMusicView view = new SheetMusicView(a);
        view.loadPages(new MidiFile(data, midi.getName()));
        return view;
    }

    /** Writes dir/<name>.pdf for dir/../MIDI/<name>.mid and returns its path, or null on failure. */
    static String toPDF(String midiPath, Activity a, String dir) {
        try {
            SheetMusicView view = pages(midiPath, a);
            new File(dir).mkdirs();
            // Only a trailing lowercase ".mid" is removed, so "song.mid" becomes "song.pdf", while
            // "song.MID" becomes "song.MID.pdf".
            String name = new File(midiPath).getName().replaceAll("\\.mid$", "");
            File out = new File(dir, name + ".pdf");
            // The raster writer overwrites the same output file.
            if (!writePdfDocument(view, out)) {
                writeRasterPdf(view, out);
            }
            return out.getPath();
        } catch (Exception e) {
            Log.e(LOG_TAG, "midiToPDF " + midiPath, e);
            return null;
        }
    }

    /** Android's PdfDocument, one page per sheet page. False when the platform cannot open one. */
    private static boolean writePdfDocument(SheetMusicView view, File out) throws IOException {
        SheetData sd = Settings.getInstance().getSheetData();
        PdfDocument document = new PdfDocument();
        try {
            // The same 1-based i serves as the PDF page number and as the page index passed to
            // drawPage.
            for (int i = 1; i <= view.getPageCount(); i++) {
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(sd.getPageWidth(), sd.getPageHeight(), i).create());
                view.drawPage(page.getCanvas(), i);
                document.finishPage(page);
            }
            OutputStream os = new FileOutputStream(out);
            try {
                document.writeTo(os);
            } finally {
                os.close();
            }
            return true;
        } catch (IllegalStateException e) {
            // A platform without PDF support gives a document that is closed from the start.
            Log.w(LOG_TAG, "PdfDocument unavailable: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including the false return, so the document's resources are
            // released.
            document.close();
        }
    }

    /** The same pages drawn to bitmaps and written as a plain PDF, one image per page. */
    private static void writeRasterPdf(SheetMusicView view, File out) throws IOException {
        SheetData sd = Settings.getInstance().getSheetData();
        int w = sd.getPageWidth();
        int h = sd.getPageHeight();
        int pages = view.getPageCount();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        // Object numbers are fixed: 1 is the catalog, 2 the page tree, and page i uses 3+3i for
        // the page, +1 for its content stream and +2 for its image. With two pages, kids is "3 0 R
        // 6 0 R " and the objects run from 1 to 8.
        write(pdf, "%PDF-1.4\n");
        // Each offset is recorded just before its object is written, so entry k belongs to object
        // k+1; this holds only because the objects are written in numeric order.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + 3 * i).append(" 0 R ");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n");
        // One pixel buffer is reused for every page, since all pages share the same size.
        int[] pixels = new int[w * h];
        for (int i = 0; i < pages; i++) {
            int page = 3 + 3 * i;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.drawPage(new Canvas(bitmap), i + 1);
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // The pixels have already been copied out, so the bitmap can be freed before the next
            // page is drawn.
            bitmap.recycle();
            byte[] rgb = new byte[w * h * 3];
            for (int p = 0; p < pixels.length; p++) {
                // Keeps the red, green and blue bytes of each ARGB int and drops alpha, giving the
                // 8-bit DeviceRGB samples that the image dictionary declares.
                rgb[3 * p] = (byte) (pixels[p] >> 16);
                rgb[3 * p + 1] = (byte) (pixels[p] >> 8);
                rgb[3 * p + 2] = (byte) pixels[p];
            }
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(image);
            deflate.write(rgb);
            deflate.close();
            // Scales the unit-square image to w by h at the origin, filling the MediaBox;
            // content.length() equals its byte count because the text is ASCII.
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im1 Do Q\n";

            offsets.add(pdf.size());
            write(pdf, page + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                    + "] /Resources << /XObject << /Im1 " + (page + 2) + " 0 R >> >> /Contents "
                    + (page + 1) + " 0 R >> endobj\n");
            offsets.add(pdf.size());
            write(pdf, (page + 1) + " 0 obj << /Length " + content.length() + " >> stream\n" + content
                    + "endstream endobj\n");
            offsets.add(pdf.size());
            write(pdf, (page + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length "
                    + image.size() + " >> stream\n");
            image.writeTo(pdf);
            write(pdf, "\nendstream endobj\n");
        }
        int xref = pdf.size();
        // The count includes the free object 0, so one page gives 5 offsets, 6 entries and /Size
        // 6. Each entry is exactly 20 bytes, as the xref format requires.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) table.append(String.format(Locale.US, "%010d 00000 n \n", off));
        table.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        OutputStream os = new FileOutputStream(out);
        try {
            pdf.writeTo(os);
        } finally {
            os.close();
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // ISO-8859-1 writes one byte per character, so pdf.size() and the /Length values stay true
        // byte counts.
        out.write(text.getBytes("ISO-8859-1"));
    }

    /** Writes dir/<prefix>1.png ... and dir/app.png; returns the number of pages (0 on failure). */
    static int toImages(String midiPath, Activity a, String dir, String prefix) {
        SheetData sd = Settings.getInstance().getSheetData();
        try {
            new File(dir).mkdirs();
            // The icon is written first and skipped when it cannot be decoded.
            Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_launcher);
            if (icon != null) writePng(icon, new File(dir, "app.png"));
            SheetMusicView view = pages(midiPath, a);
            int count = view.getPageCount();
            for (int i = 1; i <= count; i++) {
                Bitmap bitmap = Bitmap.createBitmap(sd.getPageWidth(), sd.getPageHeight(), Bitmap.Config.ARGB_8888);
                view.drawPage(new Canvas(bitmap), i);
                writePng(bitmap, new File(dir, prefix + i + ".png"));
                bitmap.recycle();
            }
            // A return of 0 can mean either a failure or a sheet with no pages.
            return count;
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveAsImages " + midiPath, e);
            return 0;
        }
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }
}
