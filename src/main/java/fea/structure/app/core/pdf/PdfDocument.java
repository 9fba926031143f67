package fea.structure.app.core.pdf;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;

import org.jetbrains.annotations.NotNull;

/**
 * Minimal PDF 1.4 writer for the report. Coordinates are PDF page units with the origin at the
 * bottom-left corner and y growing upward, as ReportTask and PdfTable use them. The file is built
 * as a String holding one char per byte (0..255); write it with a one-byte charset (ISO-8859-1).
 */
public final class PdfDocument {
    /**
     * Used both to test which characters fit and to produce the bytes that fonts with
     * /WinAnsiEncoding read.
     */
    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final int pageWidth;
    private final int pageHeight;
    // base font name -> resource name (F1, F2, ...), and its subtype
    private final Map<String, String> fonts = new LinkedHashMap<>();
    private final Map<String, String> fontSubtypes = new LinkedHashMap<>();
    private final ArrayList<Page> pages = new ArrayList<>();
    private final ArrayList<byte[]> images = new ArrayList<>();
    private final ArrayList<int[]> imageSizes = new ArrayList<>();
    /**
     * Default font until setFont is called; the first drawText registers it as F1.
     */
    private String fontName = "Helvetica";
    private String fontSubtype = "Type1";
    private Page page;

    private static final class Page {
        final StringBuilder content = new StringBuilder();
        final ArrayList<String> fonts = new ArrayList<>();
        final ArrayList<Integer> images = new ArrayList<>();
    }

    /** Starts the document with its first page open. */
    public PdfDocument(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        newPage();
    }

    public final void newPage() {
        page = new Page();
        pages.add(page);
    }

    /** Font for the following text; subtype is the PDF font subtype, e.g. "Type1". */
    public final void setFont(@NotNull String subtype, @NotNull String baseFont) {
        fontName = baseFont;
        // Only affects fonts not yet registered: a base font already in fonts keeps the subtype it
        // got first.
        fontSubtype = subtype;
    }

    /** Draws text with its baseline starting at (x, y). */
    public final void drawText(int x, int y, int size, @NotNull String text) {
        String res = fonts.get(fontName);
        if (res == null) {
            // Resource names follow first use across the whole document: F1, F2, ...; asString
            // turns Fk back into object fontStart + k - 1.
            res = "F" + (fonts.size() + 1);
            fonts.put(fontName, res);
            fontSubtypes.put(fontName, fontSubtype);
        }
        if (!page.fonts.contains(res)) page.fonts.add(res);
        page.content.append("BT /").append(res).append(' ').append(size).append(" Tf ")
                .append(x).append(' ').append(y).append(" Td (");
        // WinAnsi has ² and ³ but no ⁴ (inertia units): such characters go in their compatibility
        // form, "mm⁴" as "mm4"
        CharsetEncoder encoder = WIN_ANSI.newEncoder();
        StringBuilder winAnsi = new StringBuilder();
        for (char ch : text.toCharArray())
            winAnsi.append(encoder.canEncode(ch) ? String.valueOf(ch) : Normalizer.normalize(String.valueOf(ch), Normalizer.Form.NFKC));
        for (byte b : winAnsi.toString().getBytes(WIN_ANSI)) {
            char c = (char) (b & 0xFF);
            if (c == '(' || c == ')' || c == '\\') page.content.append('\\');
            page.content.append(c);
        }
        page.content.append(") Tj ET\n");
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        page.content.append(x1).append(' ').append(y1).append(" m ")
                .append(x2).append(' ').append(y2).append(" l S\n");
    }

    /** Draws the bitmap scaled into the box whose lower-left corner is (x, y). */
    public final void drawImage(int x, int y, int width, int height, @NotNull Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        // Three bytes per pixel: alpha is dropped; red, green and blue come from bits 23..16,
        // 15..8 and 7..0.
        byte[] rgb = new byte[w * 3];
        byte[] buf = new byte[65536];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater deflater = new Deflater();
        // rows top to bottom, as PDF image samples are ordered
        for (int r = 0; r < h; r++) {
            bitmap.getPixels(row, 0, w, 0, r, w, 1);
            for (int i = 0; i < w; i++) {
                rgb[i * 3] = (byte) (row[i] >> 16);
                rgb[i * 3 + 1] = (byte) (row[i] >> 8);
                rgb[i * 3 + 2] = (byte) row[i];
            }
            // setInput does not copy rgb, so the deflater is drained until it needs input before
            // the next row overwrites the array.
            deflater.setInput(rgb);
            while (!deflater.needsInput()) out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.finish();
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        images.add(out.toByteArray());
        imageSizes.add(new int[]{w, h});
        // One-based: the first image is /Im1, stored as object imageStart.
        int index = images.size();
        page.images.add(index);
        // cm maps the unit image square onto width x height at (x, y); q and Q keep that transform
        // from later drawing.
        page.content.append("q ").append(width).append(" 0 0 ").append(height).append(' ')
                .append(x).append(' ').append(y).append(" cm /Im").append(index).append(" Do Q\n");
    }

    /** The whole PDF file, one char per byte. */
    @NotNull
    public final String asString() {
        // object numbers: 1 catalog, 2 pages, then fonts, images, and a page + content per page
        int fontStart = 3;
        // Example: 2 fonts, 1 image, 3 pages give fonts 3 and 4, image 5, pages 6, 8, 10 with
        // contents 7, 9, 11, and count 12.
        int imageStart = fontStart + fonts.size();
        int pageStart = imageStart + images.size();
        int count = pageStart + pages.size() * 2;
        // offsets[0] is never filled; xref entry 0 is written as the fixed free entry.
        int[] offsets = new int[count];
        StringBuilder pdf = new StringBuilder();
        pdf.append("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

        // Offsets count chars, which equal byte offsets only when the file is written one byte per
        // char.
        offsets[1] = pdf.length();
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets[2] = pdf.length();
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [");
        for (int i = 0; i < pages.size(); i++) pdf.append(' ').append(pageStart + i * 2).append(" 0 R");
        pdf.append(" ] /Count ").append(pages.size()).append(" >>\nendobj\n");

        int n = fontStart;
        for (String base : fonts.keySet()) {
            offsets[n] = pdf.length();
            pdf.append(n).append(" 0 obj\n<< /Type /Font /Subtype /").append(fontSubtypes.get(base))
                    .append(" /BaseFont /").append(base)
                    .append(" /Encoding /WinAnsiEncoding >>\nendobj\n");
            n++;
        }
        for (int i = 0; i < images.size(); i++) {
            byte[] data = images.get(i);
            n = imageStart + i;
            offsets[n] = pdf.length();
            pdf.append(n).append(" 0 obj\n<< /Type /XObject /Subtype /Image /Width ").append(imageSizes.get(i)[0])
                    .append(" /Height ").append(imageSizes.get(i)[1])
                    .append(" /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ")
                    .append(data.length).append(" >>\nstream\n");
            for (byte b : data) pdf.append((char) (b & 0xFF));
            pdf.append("\nendstream\nendobj\n");
        }
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            n = pageStart + i * 2;
            offsets[n] = pdf.length();
            pdf.append(n).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pageWidth).append(' ').append(pageHeight).append("] /Resources << /Font <<");
            // resource Fk is the k-th font object
            for (String res : p.fonts)
                pdf.append(" /").append(res).append(' ').append(fontStart + Integer.parseInt(res.substring(1)) - 1).append(" 0 R");
            pdf.append(" >> /XObject <<");
            for (int image : p.images) pdf.append(" /Im").append(image).append(' ').append(imageStart + image - 1).append(" 0 R");
            pdf.append(" >> >> /Contents ").append(n + 1).append(" 0 R >>\nendobj\n");
            offsets[n + 1] = pdf.length();
            // Content holds only chars 0..255, so its length is the byte count /Length needs.
            pdf.append(n + 1).append(" 0 obj\n<< /Length ").append(p.content.length()).append(" >>\nstream\n")
                    .append(p.content).append("\nendstream\nendobj\n");
        }

        int xref = pdf.length();
        pdf.append("xref\n0 ").append(count).append("\n0000000000 65535 f \n");
        // Each entry must be exactly 20 bytes; Locale.US keeps the digits ASCII.
        for (int i = 1; i < count; i++) pdf.append(String.format(Locale.US, "%010d 00000 n \n", offsets[i]));
        pdf.append("trailer\n<< /Size ").append(count).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}
