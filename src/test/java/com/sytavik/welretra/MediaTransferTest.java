/*
 * Covers moving files to and from the stub upload server. An image and an archive go up through
 * the app's file uploader, and the archive comes back through FileDownloader. A 5 MiB video goes
 * up in slices with one slice failing once. A 3 GiB sparse file checks that SegmentedFile finds
 * segments past the 2 GiB mark. The test data comes from a Random seeded with its own size, so
 * every run sends the same bytes.
 */
package com.sytavik.welretra;

import static com.sytavik.welretra.ServicesSetupB.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.welretra.download.DownloadRequest;
import com.sytavik.welretra.download.FileDownloader;
import com.sytavik.welretra.io.SegmentedFile;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.upload.ChunkedFileUploader;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.WelretraApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upload an image or an archive, a chunked resumable video upload, a file download. */
@RunWith(RobolectricTestRunner.class)
public class MediaTransferTest {
    private static final int MIB = 1024 * 1024;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final AppFlow flow = new AppFlow();
    private final WelretraApplication app = flow.app;
    private final ReplacementServers servers = ReplacementServers.start();

    @Test
    public void uploadsAnImageAndAnArchiveAndDownloadsTheArchive() throws Exception {
        File image = folder.newFile("shot.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        byte[] logs = random(20001);
        File archive = folder.newFile("logs.gz");
        Files.write(archive.toPath(), logs);

        MediaUploadResult shot = await(app.getFileUploader().uploadImage(image)).getData();
        MediaUploadResult gz = await(app.getFileUploader().uploadArchive(archive)).getData();

        // The upload result carries the image's 300 by 200 size, and the expected thumbnail width
        // is 240.
        assertEquals(300, shot.width);
        assertEquals(200, shot.height);
        assertEquals(240, shot.thumbnailwidth);
        // The server holds exactly the bytes of the local file under the returned path.
        assertArrayEquals(Files.readAllBytes(image.toPath()), servers.uploads().file(shot.imagepath));
        assertArrayEquals(logs, servers.uploads().file(gz.imagepath));

        DownloadRequest request = new DownloadRequest();
        // The path the server returned is resolved into a full URL before it is downloaded.
        request.url = AppUrlUtils.resolveUrl(gz.imagepath);
        request.path = new File(app.getFilesDir(), "music/logs.gz").getPath();
        // the file is whole when the download reports success
        assertArrayEquals(logs, await(new FileDownloader().download(request, "extra")
                .map(done -> Files.readAllBytes(new File(request.path).toPath()))));
    }

    @Test
    public void aVideoGoesUpInSlicesAndResumesAfterTheFailedSlice() throws Exception {
        // 5 MiB + 1000 bytes is 5,243,880 bytes, and this upload is expected to go up as the three
        // slices 0, 1 and 2.
        byte[] video = random(5 * MIB + 1000);
        File file = folder.newFile("clip.mp4");
        Files.write(file.toPath(), video);
        // The server rejects slice 1 the first time it arrives, which makes the uploader retry.
        servers.uploads().failSliceOnce(1);
        // The count is taken first so that only the slices of this upload are compared below.
        int before = servers.uploads().keptSlices().size();

        MediaUploadResult result = await(ChunkedFileUploader.startUpload(app, "post-1", file.getPath(), "video/mp4", null)).getData();

        // The server puts the slices back together into the exact video bytes.
        assertArrayEquals(video, servers.uploads().file(result.videopath));
        // slice 1 failed once; the retry went on from there without sending slice 0 again
        List<Integer> kept = servers.uploads().keptSlices();
        // Exactly 0, 1, 2 after the failure means the retry started again at slice 1 and slice 0
        // was not sent a second time.
        assertEquals(Arrays.asList(0, 1, 2), kept.subList(before, kept.size()));
        // Once the upload is done, no saved upload progress is left for this post and file.
        assertNull(CompletableFuture.supplyAsync(() -> app.getDatabase().getUserDb().uploadFileDao()
                .getUploadFileSegment("post-1", file.getAbsolutePath())).get());
    }

    @Test
    public void segmentsBeyond2GiBAreReadFromTheirOwnOffset() throws Exception {
        File file = folder.newFile("long.mp4");
        // 1100 × 2 MiB = 2,306,867,200 bytes, which is more than 2,147,483,647, the largest int;
        // 1100L keeps the product a long so it does not overflow.
        long offset = 1100L * 2 * MIB;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Setting the length to 3 GiB covers the offset without writing data up to it.
            raf.setLength(3L * 1024 * MIB);
            raf.seek(offset);
            raf.write(new byte[] {7, 8, 9});
        }
        // With 2 MiB segments, segment 1100 starts at exactly 1100 × 2 MiB, the offset that holds
        // 7, 8, 9.
        SegmentedFile segments = new SegmentedFile(file, 2 * MIB);

        try (InputStream first = segments.openSegment(0); InputStream far = segments.openSegment(1100)) {
            // The first segment reports the full 2 MiB as available.
            assertEquals(2 * MIB, first.available());
            // Reading 7 and then 8 shows that segment 1100 is opened at its own offset past 2 GiB.
            assertEquals(7, far.read());
            assertEquals(8, far.read());
        }
    }

    private static byte[] random(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes each call with the same size return the same bytes.
        new Random(size).nextBytes(data);
        return data;
    }
}
