// Stand-in for the Android support library's FileProvider (not served by any registry reached here): only the members this project calls, plus what a ContentProvider must serve.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
	private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

	/** content://authority/name/relative-path, name being the configured root holding the file. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String path;
		try { path = file.getCanonicalPath(); } catch (IOException e) { throw new IllegalArgumentException("Failed to resolve " + file, e); }
		String best_name = null, best_root = null;
		for (Map.Entry<String, File> e : roots(context, authority).entrySet()) {
			String root = e.getValue().getPath();
			if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
					&& (best_root == null || root.length() > best_root.length())) {
				best_name = e.getKey();
				best_root = root;
			}
		}
		if (best_name == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		String rel = path.substring(Math.min(path.length(), best_root.endsWith("/") ? best_root.length() : best_root.length() + 1));
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(best_name) + '/' + Uri.encode(rel, "/")).build();
	}

	/** Roots from the provider's paths xml; without one (or if unreadable) a single root "root" = "/". */
	private static Map<String, File> roots(Context context, String authority) {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		if (info == null) throw new IllegalArgumentException("No provider declared for authority " + authority);
		Map<String, File> roots = new LinkedHashMap<>();
		try (XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_PATHS)) {
			for (int t; in != null && (t = in.next()) != XmlPullParser.END_DOCUMENT; ) {
				if (t != XmlPullParser.START_TAG) continue;
				File base;
				switch (in.getName()) {
					case "root-path": base = new File("/"); break;
					case "files-path": base = context.getFilesDir(); break;
					case "cache-path": base = context.getCacheDir(); break;
					case "external-path": base = Environment.getExternalStorageDirectory(); break;
					case "external-files-path": base = context.getExternalFilesDir(null); break;
					case "external-cache-path": base = context.getExternalCacheDir(); break;
					default: continue;
				}
				String name = in.getAttributeValue(null, "name"), sub = in.getAttributeValue(null, "path");
				if (name != null && base != null)
					roots.put(name, (sub != null && !sub.isEmpty() ? new File(base, sub) : base).getCanonicalFile());
			}
		} catch (Exception e) {
			roots.clear();
		}
		// The support library throws IllegalArgumentException when the provider has no paths
		// meta-data. This stub instead serves the whole file system under one root named root.
		if (roots.isEmpty()) roots.put("root", new File("/"));
		return roots;
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		String encoded = uri.getEncodedPath();
		int slash = encoded == null ? -1 : encoded.indexOf('/', 1);
		if (slash < 0) throw new FileNotFoundException("Bad uri " + uri);
		File root = roots(getContext(), uri.getAuthority()).get(Uri.decode(encoded.substring(1, slash)));
		// An unknown root gives FileNotFoundException here, which query turns into null. The
		// support library throws IllegalArgumentException instead.
		if (root == null) throw new FileNotFoundException("Unknown root in " + uri);
		try {
			File file = new File(root, Uri.decode(encoded.substring(slash + 1))).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath())) throw new SecurityException("Outside of the configured root: " + uri);
			return file;
		} catch (IOException e) { throw new FileNotFoundException(e.toString()); }
	}

	/**
	 * The support library's attachInfo checks that the provider is not exported and grants URI
	 * permissions. This stub does not override attachInfo, so neither check is made.
	 */
	@Override public boolean onCreate() { return true; }

	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		File file;
		try { file = fileFor(uri); } catch (FileNotFoundException e) { return null; }
		if (projection == null) projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		Object[] row = new Object[projection.length];
		// A column other than the two openable ones gets null here. The support library leaves
		// such columns out of the cursor.
		for (int i = 0; i < projection.length; i++)
			row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? file.getName()
					: OpenableColumns.SIZE.equals(projection[i]) ? (Object) file.length() : null;
		cursor.addRow(row);
		return cursor;
	}

	@Override public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		return mime != null ? mime : "application/octet-stream";
	}

	@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("No external inserts"); }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException("No external updates"); }
	@Override public int delete(Uri uri, String selection, String[] args) {
		try { return fileFor(uri).delete() ? 1 : 0; } catch (FileNotFoundException e) { return 0; }
	}
}
