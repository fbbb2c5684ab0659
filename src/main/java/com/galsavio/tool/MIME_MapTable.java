/*
 * Maps a file name or URL ending to a MIME type by scanning a fixed table of suffixes. The first
 * row whose suffix ends the lower-cased input wins.
 */
package com.galsavio.tool;

import java.util.Locale;

/**
 * 文件后缀与MIME类型对照表
 */
public class MIME_MapTable {

	private static final String[][] MIME_TABLE = {
			{ ".3gp", "video/3gpp" },
			{ ".apk", "application/vnd.android.package-archive" },
			{ ".avi", "video/x-msvideo" },
			{ ".bmp", "image/bmp" },
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".gif", "image/gif" },
			{ ".htm", "text/html" },
			{ ".html", "text/html" },
			{ ".jpeg", "image/jpeg" },
			{ ".jpg", "image/jpeg" },
			{ ".m4a", "audio/mp4a-latm" },
			{ ".mov", "video/quicktime" },
			{ ".mp3", "audio/mpeg" },
			{ ".mp4", "video/mp4" },
			{ ".mpeg", "video/mpeg" },
			{ ".ogg", "audio/ogg" },
			{ ".pdf", "application/pdf" },
			{ ".png", "image/png" },
			{ ".pps", "application/vnd.ms-powerpoint" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".rar", "application/x-rar-compressed" },
			{ ".rtf", "application/rtf" },
			{ ".txt", "text/plain" },
			{ ".wav", "audio/x-wav" },
			{ ".wma", "audio/x-ms-wma" },
			{ ".wmv", "video/x-ms-wmv" },
			{ ".wps", "application/vnd.ms-works" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".xml", "text/xml" },
			{ ".zip", "application/zip" } };

	/**
	 * fileType is the end of a file name or URL, such as "x.doc" or ".docx"; it is matched by
	 * suffix, ignoring case. An unknown type gives the wildcard type.
	 */
	public static String getMIMEType(String fileType) {
		String end = fileType.toLowerCase(Locale.US);
		for (String[] row : MIME_TABLE) {
			// Example: "Report.DOCX" becomes "report.docx", which ends with ".docx" but not
			// ".doc", so the Word document type is returned.
			if (end.endsWith(row[0])) {
				return row[1];
			}
		}
		// Names with no listed suffix, including ones with no dot at all, get this wildcard.
		return "*/*";
	}
}
