package com.selnedor.game;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class encapsulates two functionalities:
 * 1) extracting assets bundled inside the APK that includes this class to an external location;
 * 2) persisting the installed APK package version in an arbitrary location.
 */
public class GameDataManager
{
	// private constants.
	private final static String markerFileName = ".ready";

    // private instance variables.
    private byte[]              m_buffer = null;
    private String              m_targetBasePath = "";
    private AssetManager        m_assetManager = null;
    private IFilesExtractionObserver m_extractionObserver = null;
	private final String		m_packageVersion;
	
	// public methods.
    public GameDataManager(IFilesExtractionObserver sink, final String packageVersion, AssetManager amgr)
    {
        m_extractionObserver = sink;
        m_assetManager = amgr;
        m_packageVersion = packageVersion;
    }

	/**
	 * True only if the marker file exists and holds the same version as this package, compared
	 * ignoring case.
	 */
	synchronized public boolean assetsAlreadyCopied(final String targetDirPath)
	{
		File extractionMarker = new File(getMarkerFilePath(targetDirPath));
		if (extractionMarker.exists()) {
			String installedPackageVersion = getInstalledPackageVersion(targetDirPath);
			if (null != installedPackageVersion) {
				return installedPackageVersion.equalsIgnoreCase(m_packageVersion);
			}
		}
		return false;
	}

    // extracts the zipped assets under assetSrcDir into targetDirPath unless this package version is already there
    synchronized public boolean copyAssetsToInternalStorage(final String targetDirPath, final String assetSrcDir)
    {
		// The marker is written only after a complete extraction, so an interrupted or failed copy
		// leaves no marker and the next call runs it again.
		if(!assetsAlreadyCopied(targetDirPath)){
			m_targetBasePath = targetDirPath;
			// Shared scratch buffer for zip reads, released right afterwards; the synchronized
			// methods keep concurrent calls from sharing it.
			m_buffer = new byte[1024];

			// copy the asset files from the APK to internal location.
			final boolean copied = copyFileOrDir(null != assetSrcDir ? assetSrcDir : "");
			m_buffer = null;

			// save the information about the successfully extracted package.
			if (copied)
				saveInstalledPackageVersion(targetDirPath, m_packageVersion);
			return true;
		}

		return false;
    }
	
	// private methods.

	// returns "0" if no readable marker file found at specified path, else returns the package version saved inside the marker file.
	private final String getInstalledPackageVersion(final String targetDirPath) {
		if (null == targetDirPath) {
			return "0";
		}
		String retValue = "0";
		try {
			InputStream           inStream = new FileInputStream(getMarkerFilePath(targetDirPath));
			InputStreamReader    streamRdr = new InputStreamReader(inStream);
			BufferedReader     buffReader   = new BufferedReader(streamRdr);
			String               readValue  = buffReader.readLine();
			if (null != readValue && !readValue.isEmpty()) {
				retValue = readValue;
			}
			// Closing the outer reader also closes the wrapped file stream; on an exception before
			// this point the stream stays open.
			buffReader.close();
		}
		catch(FileNotFoundException e) {
			retValue = "0";
			Log.e("getInstalledPackageVersion", "Error: " + e.getMessage());
		}
		catch(IOException e) {
			retValue = "0";
			Log.e("getInstalledPackageVersion", "Error: " + e.getMessage());
		}
		return retValue;
	}

	private final void saveInstalledPackageVersion(final String targetDirPath, final String version) {
		if (null == version) {
			return;
		}
		try {
			File markerFile = new File(getMarkerFilePath(targetDirPath));
			if (!markerFile.exists()) {
				File parentDir = markerFile.getParentFile();
				if (null != parentDir && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				markerFile.createNewFile();
			}
			// FileOutputStream truncates, so the marker always holds only the latest version, with
			// no trailing newline.
			OutputStreamWriter outStreamWrtr = new OutputStreamWriter(new FileOutputStream(markerFile));
			outStreamWrtr.write(version);
			outStreamWrtr.close();
		}
		catch(FileNotFoundException e) {
			Log.e("saveInstalledPackageVersion", "Error: " + e.getMessage());
		}
		catch(IOException e) {
			Log.e("saveInstalledPackageVersion", "Error: " + e.getMessage());
		}
	}

	private String getMarkerFilePath(final String targetDirPath) {
		return new String(targetDirPath + "/" + markerFileName);
	}

	/**
	 * Deletes depth-first because File.delete fails on a directory that is not empty.
	 */
	private void deleteFileOrDir(File fileOrDirectory)
    {
        if (fileOrDirectory != null)
        {
            if (fileOrDirectory.isDirectory())
            {
                String[] fileList = fileOrDirectory.list();
                if (fileList != null) {
                    for (String f : fileList)
                        deleteFileOrDir(new File(fileOrDirectory, f));
                }
            }

            fileOrDirectory.delete();
        }
    }

    private boolean copyFileOrDir(String path)
    {
        // path MUST be non-null
        String[] assets = null;
        boolean copied = true;

        try
        {
            assets = m_assetManager.list(path);
            // AssetManager.list returns an empty array for a file, and also for a missing path, so
            // both go to copyFile.
            if (assets.length == 0)
                copied = copyFile(path);
            else
            {
                // create the matching directory in the target location.
                File dir = new File(m_targetBasePath + "/" + path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // copy all sub-dirs.
                for (int i = 0; i < assets.length; ++i) {
                    // The root path is "", so children are joined without a leading slash, giving
                    // "a/b" rather than "/a/b".
                    copied &= copyFileOrDir(path.equals("") ? assets[i] : (path + "/" + assets[i]));
                }
            }
        }
        catch (IOException ex)
        {
            return false;
        }

        return copied;
    }

    // each asset file is a zip archive whose entries are extracted relative to the target base path
    private boolean copyFile(String filename)
    {
        try
        {
            BufferedInputStream bis = new BufferedInputStream(m_assetManager.open(filename), 512 * 1024);
            ZipInputStream zip = new ZipInputStream(bis);
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Entry names are used as given, relative to the target base, so an entry such
                    // as "data/x.bin" ends up at base/data/x.bin.
                    String innerFileName = m_targetBasePath + "/" + entry.getName();
                    File outFile = new File(innerFileName);

                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }

                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }

                    OutputStream myOutput = new FileOutputStream(innerFileName);
                    int count;

                    // zip.read returns -1 at the end of the current entry, not of the archive, so
                    // each entry is copied separately.
                    while ((count = zip.read(m_buffer)) != -1) {
                        myOutput.write(m_buffer, 0, count);
                    }

                    myOutput.flush();
                    myOutput.close();
                    // Called once per extracted file entry; directory entries do not notify.
                    m_extractionObserver.onFileExtracted();
                }
            }
            finally
            {
                zip.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
