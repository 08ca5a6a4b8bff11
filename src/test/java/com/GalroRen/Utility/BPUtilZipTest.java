/*
 * Exercises each BPUtilZip extraction entry point against archives built during the test. Plain
 * ones are written with ZipOutputStream and a password-protected one with zip4j. Each extracted
 * file's content equals its entry name, so reading it back proves both path and data. A second
 * test pins the return codes for a missing or truncated archive. A third checks that an entry
 * climbing out of the target folder is refused by each of the three folder-based entry points.
 */
package com.GalroRen.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.BPApp.MainActivity.MainActivity;
import com.ralnomex.ma92013tw.TestApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BPUtilZipTest
{
	/**
	 * TemporaryFolder gives each test a fresh root that is deleted afterwards, so archives and
	 * output folders never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An archive whose file entries hold their own names; names ending in "/" are folders. */
	private static File zip(File file, String... names) throws IOException
	{
		// try-with-resources closes the stream, which writes the central directory; without the
		// close, readers could not open the archive.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			for (String name : names)
			{
				out.putNextEntry(new ZipEntry(name));
				// Folder entries get no data. File entries hold their own name, so "sub/deep.txt"
				// holds those 12 bytes.
				if (!name.endsWith("/"))
					out.write(name.getBytes());
			}
		}
		return file;
	}

	private static String read(File dir, String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void everyEntryPointExtracts() throws Exception
	{
		MainActivity main = TestApp.launch();
		String root = tmp.getRoot().getPath();
		File plain = zip(tmp.newFile("plain.zip"), "top.txt", "sub/", "sub/deep.txt");
		ZipParameters p = new ZipParameters();
		// With an external stream there is no source file to take a name from, so setFileNameInZip
		// supplies the entry path.
		p.setSourceExternalStream(true);
		p.setFileNameInZip("sub/secret.txt");
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword("pw");
		// Standard zip encryption with password "pw"; BpUnZip must return 0 when given the same
		// password.
		new ZipFile(new File(root, "locked.zip")).addStream(new ByteArrayInputStream("secret".getBytes()), p);

		assertEquals(0, BPUtilZip.BpUnZip(root, "locked.zip", root + "/a", "pw"));
		assertEquals("secret", read(new File(root, "a"), "sub/secret.txt"));
		// The return value is not checked here; the nested file's content proves that "sub" was
		// created.
		BPUtilZip.BpUnZip(root, "plain.zip", root + "/b", null);
		assertEquals("sub/deep.txt", read(new File(root, "b"), "sub/deep.txt"));

		BPUtilZip util = BPUtilZip.GetInstance();
		assertEquals(BPUtilZip.UNZIP_COMPLITE, util.BpFileUnzipWithDirectory(root, "plain.zip", root + "/c", null));
		assertEquals("sub/deep.txt", read(new File(root, "c"), "sub/deep.txt"));
		// UnzipToDataForder takes an open stream, not a folder and name, and reports success as 1
		// rather than UNZIP_COMPLITE.
		assertEquals(1, util.UnzipToDataForder(new FileInputStream(plain), new File(root, "d")));
		assertEquals("top.txt", read(new File(root, "d"), "top.txt"));

		// unzipToSdCard reads files/<name> under the external cache and fills files/tempMusicData.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The external cache directory plus data/<package>/files is the folder unzipToSdCard reads
		// from.
		File files = new File(main.getExternalCacheDir(), "data/" + main.getPackageName() + "/files");
		files.mkdirs();
		zip(new File(files, "music.zip"), "bgm/", "bgm/title.ogg");
		assertEquals(BPUtilZip.UNZIP_COMPLITE, util.unzipToSdCard(main, "music.zip", null));
		assertEquals("bgm/title.ogg", read(new File(files, "tempMusicData"), "bgm/title.ogg"));

		// The launch installed res.zip with unzip; another archive after it starts from its first entry.
		assertEquals(BPUtilZip.UNZIP_COMPLITE, util.unzip(new FileInputStream(plain), new File(root, "e")));
		assertEquals("top.txt", read(new File(root, "e"), "top.txt"));
	}

	@Test
	public void aMissingZipReturnsTheFailureCode() throws Exception
	{
		MainActivity main = TestApp.launch();
		BPUtilZip util = BPUtilZip.GetInstance();
		String root = tmp.getRoot().getPath();
		// A missing archive gives UNZIP_FAIL_NOT_ENOUGH_MEMORY from both the folder and SD-card
		// variants. unzip with a name gives 0.
		assertEquals(BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY, util.BpFileUnzipWithDirectory(root, "none.zip", root + "/c", null));
		assertEquals(BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY, util.unzipToSdCard(main, "none.zip", null));
		assertEquals(0, util.unzip(main, "none.zip", null));
		// An archive cut inside its first entry's header.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(zip(tmp.newFile("cut.zip"), "top.txt").toPath()), 32);
		// A local header is 30 fixed bytes followed by the 7-byte name "top.txt", so keeping 32
		// bytes ends inside the name. Reading the first entry fails and the method returns 0.
		assertEquals(0, util.UnzipToDataForder(new ByteArrayInputStream(cut), new File(root, "d")));
	}

	@Test
	public void entryLeavingTheFolderIsRefused() throws Exception
	{
		File dest = tmp.newFolder("files");
		// files2 starts like files: the prefix test must not pass it.
		File evil = zip(tmp.newFile("evil.zip"), "../files2/evil.txt");
		// Made with new rather than GetInstance, since this test does not launch the app.
		BPUtilZip util = new BPUtilZip();

		// The two code-returning methods answer UNZIP_FAIL_NOT_ENOUGH_MEMORY and the stream method
		// answers 0.
		assertEquals(BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY, util.BpFileUnzipWithDirectory(tmp.getRoot().getPath(), "evil.zip", dest.getPath(), null));
		assertEquals(BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY, util.UnzipToSdCardDataForder(new FileInputStream(evil), dest));
		assertEquals(0, util.UnzipToDataForder(new FileInputStream(evil), dest));
		// "../files2/evil.txt" resolves to a sibling whose path begins with the target's path
		// "…/files". A prefix check without a trailing separator would accept it, so this file
		// must not exist.
		assertFalse(new File(tmp.getRoot(), "files2/evil.txt").exists());
	}
}
