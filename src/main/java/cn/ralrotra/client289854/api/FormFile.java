/*
 * Plain holder for one upload part: PostFile writes FileName, FormName and ContentType into the
 * part header and Data as the raw body.
 */
package cn.ralrotra.client289854.api;

/**
 * A file to upload with WebIF.PostFile, sent as the form field FormName.
 */
public class FormFile {
	public String FileName;
	public byte[] Data;
	public String FormName;
	public String ContentType;

	public FormFile(String FileName, byte[] Data, String FormName, String ContentType) {
		this.FileName = FileName;
		this.Data = Data;
		this.FormName = FormName;
		this.ContentType = ContentType;
	}
}
