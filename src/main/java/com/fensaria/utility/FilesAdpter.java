/*
 * Stores a JSON string inside a PNG entry of the device's shared media store and reads it back.
 * SaveFile writes a fixed embedded image, then the Base64 form of the JSON, then the Base64 length
 * as decimal text. ReadFile finds the entry by display name and reads its bytes. It cuts the tail
 * from a fixed offset, trims that tail to a Base64-aligned length, decodes it and checks that it
 * parses as a JSON object. Every public call goes through the shared ContentResolver, so Init must
 * run on the instance before FindFile, ReadFile or SaveFile.
 */
package com.fensaria.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class FilesAdpter {

	/**
	 * Created lazily by GetInstance and cleared by DestoryInstance; the instance that replaces a
	 * cleared one has a null resolver until Init runs again.
	 */
	private static FilesAdpter _instance = null;
	
	/**
	 * Set only by Init; every query, insert and stream open uses it, so those calls throw a
	 * NullPointerException until Init has been given a Context.
	 */
	private ContentResolver _contentResolver = null;
	/**
	 * Read through GetTmpFileBytes; subJsonStringFromImage starts its cut at this value minus one,
	 * so at index 3643 of the decoded text.
	 */
	private int _imgBytesLength = 3644;
	private String TAG = "FilesAdpter";
	/**
	 * Static tag for error logs from the Base64 helpers, separate from the per-instance TAG used
	 * when a file is not found.
	 */
	private static String LOG_ERROR_TAG = "[AIO] FilesAdpter Error";
	
	private FilesAdpter() {
		
	}
	
	/**
	 * Drops the shared instance so the next GetInstance builds a new one with no resolver; callers
	 * must call Init again after this.
	 */
	public static void DestoryInstance() {
		if(_instance != null){
			synchronized(FilesAdpter.class){
				_instance = null;
			}
		}
	}
	
	/**
	 * Double-checked lazy creation: the outer check skips the lock once an instance exists, and
	 * the inner check under the class lock keeps two first callers from each creating one.
	 */
	public static FilesAdpter GetInstance() {
		if(_instance == null){
			synchronized(FilesAdpter.class){
				if(_instance == null){
					_instance = new FilesAdpter();
				}
			}
		}
		
		return _instance;
	}
	
	private int GetTmpFileBytes() {
		return _imgBytesLength;
	}
	
	/**
	 * Returns the prefix that ends on a multiple of 4, dropping the remainder, and drops a full 4
	 * characters when the length is already a multiple of 4. SaveFile appends the Base64 length,
	 * itself a multiple of 4, as 1 to 4 digits, so this removes exactly that suffix: "e30=4" (5
	 * chars) has remainder 1 and keeps "e30=", and a 1000-char payload plus "1000" gives 1004,
	 * remainder 0, and keeps 1000. Tails over 9999 characters return an empty string, which later
	 * fails JSON parsing.
	 */
	private String JudgeExtendString(String extednString) {
		int maxExtendLength = 9999;
		int splitLength = 4;
		int stringLength = extednString.length();

		if (stringLength > maxExtendLength) {
            Log.e(LOG_ERROR_TAG, "JudgeExtenString Fail! ExtendData length can not greather then 9999");
			return "";
		}

		// Trim to a length that is a multiple of 4 (Base64 block size)
		int remainder = stringLength % splitLength;
		int validLength = stringLength - (remainder == 0 ? splitLength : remainder);
		return extednString.substring(0, validLength);
	}
	
	/**
	 * Decodes the embedded Base64 text into the image bytes that SaveFile writes at the start of
	 * every new file; each call decodes a new array.
	 */
	private static byte[] CreateImage() {
		String imgDateString =  "iVBORw0KGgoAAAANSUhEUgAAALgAAAA8CAYAAADVEnAJAAAOvklEQVR42u1dCZBcRRluyM4Sbg9QuUTFYAhy7Zs3G2Nw5r2ZTWKMWBCXQ5QzIncEFIqjGGtnZpdwaEUOIYcFlBwVRBA5wh7hUIIQCFgkJCAWBUWSnZ3N9d7MXgk7/p/sZje72/3umR2rv6quDOyb1zXd3/v77+///37MD0STxapYY6FWT+ev0zP5h7W0sTqWyWdjGaNA/13UU0Yf/ZvT08bbWjr/GH2+Qc8YJyv3FUNMQmK8Qk8XIrGM+Qc9ld8CIjttn33PvC/elD+JSUiMFxAp64igL4GkvrW08TytADVMouIQfnRucazGKg11qe6v62nzryBkIC1l9NO/d0eT2f2YhCR4ia32T2MpMw8iBt20TP79eIN5HJOQBA8a9cuKE8h1uAfEK3EzY+n8TCYhCR4QoI5MJMv9pF1SxlLGTrLyK+nzQvreZfGUeYbWWDhFy5inU7uCFJS7Ymnjdbgidu6Ha/GAMQlJ8ADIXaWlzSdsqiHv6JnCL6Y3bfu8LV8+aX6JHoD59L1/Czadb8cbt3+RSUiCBwHId5YWNmN8AuucTBb3dPsQkfszDxr57vc23pLklgQPDES68yw3gqn8I7OSnQcw+xBb9LTxDO6LIJEktyR4sFJgyuiyUDluYsXiHsxHYBUgCfKXM5LbvsAkJMGDAEhL7sFyC+t9A5OQqESCQ5YTk9tcymC5JSQqjeAgLiQ+AcHXz0kW92ESEpVIcGQDihUTM84kJCqV4JAFBZvKFiYhUakER7SQ8rc38wgeb8zPYhWOjkTtpGxcvSQbDy+m1tauK6vQ8JnaEvytI64ezQJCT3P1pL7mqkt2tExY3NsSatvRGlqF9r/PzROW4G89LdWB9Z+4ZcuBlN58KgXvMhRge4hW5KeQm09y7+0UMZ47bUFu/3ITvKgooQ5N/V5WV69r19WlHbr6JM3LUzQvD3bo4Ztpvuren/XNvZhTaE0Fhe+eGBsrNVyOAcvGI+eAyDRIRTutPa6+SQN8Hr7ruf83WGhnS+icATIX7TQi+5u9raHz8F2fYho1tAI/SkG5XougXYGu/f30jHHwZ98z6xFNHtlQ0OI3wbNR9Ssd8fACGv+c9fyEt+DaDVHlIGYXlDNyNd89MRezCkQ2oUzPxpW1GBQ3LauF34U1YS7R11I1nci6FqR11ya829dW5bp/BMvIOD3gNMktlsp3YsUma38xJ4XiDb8IXkyyPTviylU0znmn8wOi5+Lq2fYseNpcwiV4On9ORVltxvYgl+P6dk39lDc4Dqx5Py2TN+Ke9sUotgeR+3qywp+CqF5ab3Oov6+16kbc0+mKrGWMj8VkFifNYd8VJMGz0Sn7tevhp73OEc317XhQmAj01L7M+7FY4iqJ3DRoC/HDfW26ejfubYfcRMyFIKfP7W67JEetK1KN/UhZDorgm+qO35es9t/9mh/MOeZHRPC1vB/kNS8kiEGmDfGdbAzA2uIHB9RuYhaAtQUhg2i0Klj2rzWYx9LYbMcYjVeCg4g0lo/5PT8QCRgPouWsPlmsHm8ER9kcG4FcXInBpRBbYuUt2p1fDLUEu3G03AxlclZXLidfcI2lu5IIRxkHpI7E4FJY+NVv0UNwMdSS/mfZXmg9y6sn0/+7nPz1NZbuSnMVt38E4UgdWWdhGDYTQW9DTS1yjqK3FA5PpIzptM/6DSkpG0pB8A49cqF476P20ib/PrruZLgxeCA2zjrx4Jwe/iEUFe53NbUHc/l/QXC4VLtZhfop1UTA9fyBU7rIus/DYIk3POqVGGD+UqiuG0tdKS5j1UTQ9QJydpFPPq9YFPdPVvpKuq5X8ICs46krRNpGYYJc2rwX2Z+iB4QegN8FSfCt0RM+l9WUzSIFC3IuE4B87rm8OYLkizmucBcFzVjFhoEUj/MFT3YhW6d8l9kEtFYRySE7shHobQudzyMlEbbQ93yV7f6JxHUikkN2ZCNwcjp/CG0MewRjdq13Rc07wbH558+TsjI3bZotLR6GSKCuJLxvMsvvovyTDQNcD94PJinpJ8wh4MYIBnDUBMP14BKyOeS4f7gxXCveEhrVP7kYacFY/dFpThK0bl8JPiQJfsix3FtziZMOtRUI0iP1NAcvCx6U50Z9EVp3UDJhMMdL5FvZAOB3Cfy5F/huiVifFQWHslrNUYPXwocWWO8XikV3/YuCQ91tex21e5Kc8RHvYCV7ZYSjVwRaJbv9JHhOq1UEKtWNTACQnyKZSZJ+N1htNiEPI3A0kuBXCXy3JaxMgFrCmbiHdi17evgyrvXWwqcwlyBLcBZ3IBPqz4dZ28u41rat2nX/O9tCZwl8+l39JxqMYwTW9jbmElrauN9PgtO4Xc0dz5k1h4yltkA4oKjlsva4ssOumgL5sTNRe8yocK5gkDahdrIsBE/lV3Aeuswwv24xZ2PZbZW3YBmI0JSdPF18mHqymEPCbqgkrjX9F9h+tALs5OnidsoL441d33FN8Ixxmq8E18L3c9yT9WwY4IfTnF4KVcsBqfOksNzbrtcezy0XQ4iWa8Ub87NZiYGDOXkBCy1lnjWM4G28HTnzCAyylZ+HZCleTgnzCJ50SMTf1T8edt4pYbMW9rt+wKJN3V/zkeCYpxWisdykqcfCcND/M+0SG6oWEfuKLQnlQGYFHKIpkOVWlCF9V+MXPG/b5YPCV+YQ/FnPBNfUFt6Of/Aa+MocC+65fyJyC8eC7+ofR91x3LgO5gGQh/0kOAwOL+eHiPqibVJjVdXVx3NaRIcb4+ikWPyA8ZIyi90/J0/io+Flc7SRfL3MBH+9PAQXGyYcX+31XBxfCa6pq71FK5V22m81dEYjh3soODZfEZD8g6Gc4WCBCBtP10VK5wiJsJWzm15dAhcFJGzlBGVWl8hFWcBLmPKyd0osKBzqJ8Fhpd0lvCkv0UbzDATz/DkWWXxcxJ9KUXQs0mGj6UJ4N99OVxbxQr4fT526N3MJbHY4m0y0O4dp4Is4JOztX8lc99//D7Y/d5PZEtrVP04U449V/kTmElixfd1k6uEHnGwa6fp72uM1xwVwbIT5tEVlfUPA5L5Q0PerbASQZCNIpZzLXAIBIkGu+PmD16EShx+UqXbdPwJEvPsicjp4HR54QZAuyVwCK2WQMiHPH0deUOesyAEsKGD3jOoOi0hiEx6GYI5oNnYKJuz7Y4RtjxaFf90GehCx5N1384zwEYPXInFKkCS10m2gBxFL3n37l088wl65obHRzUkIyFmh72/1VUWpU08UqCEbc3pEczVX0ahzN4xkwZ9Zp6yaT/l1ChV8RawM4mQh4znOQ8XdoaMhyYo5BHRYUSBhDF/5TUE0c56LaqBLBQ/NqP5xaq+PwR5Y79/6HqpHrr6mvMfL1OzUlYiLYNxs3JMs/zRmFzz5iSdF0eBe4GUzg+oT5JZY9LV1RqrrCD4h1XNF6ZftCTVuv9RNnUkD3ufE7aEEqHMFBO+lByDuYGM5kxSYPiduj9aw/VuiI6kRDGI2gcNUA0q2gh8+X+CifIC0WGYTIDU088HwPOo0P4xGJzo9+fVxm/khHyALDTkMzAYQgIil8z/AKmDjBNtPEWiyLi5W1opIjgy0Yn09t3gaf4OfKAoLw22B+zBWcTHqL0UkRyospdVy+8ff6Jqridw7RIlW6J/j3i21cCtTotRnuDp0j2sw3kERfMMcZR8a30944zswh0dbVW1hVUaketQ9oHrpNTUMsE3EjPkXh7na/6LBXITBQqIWjiRA5BEH4mO5pL83O3wVyoV2i4yH6jCFA3hlpx6ZgqcdDZ9hWRAVsyh46MPgiYqMreow8RCA6D2t1VMoFD8RDZ8pn2U+cr0tCh766P7c/lENj7QK8YprfohXPWpN+RPgmyNanGjYPglKDOatFAUPNM6nWigoPVCp2hORqZAGB0ndqU89jKz0BXBHxd8PZ/EgOTozhbOjDrRhs+lkaQWyeuTaoErWoNbYSHO9NqiSNag11tFoI4p3ko7nkjUAIXlbGjgMlqZ0QjZ0cP1stwrHmeRzG6UgN1QBaPKuKuq18B1+kxupmgywV3R8h+/kbq1KOvGhYRzGM8GhfJA1fsLPOcJGFRbe4+lIXV+lH/nnYAluLOdsKG2TPKer1wwFadw3+O65ePgi5gAgORHyGk6QhtNEvnvoIhcq2GxyObZ5Wz2N570TXLxvGsoE9dhQtaUrP/Y1EQoJWD4XMayDv+6Xvr4pVlOLSh8PVvvVrBY5gblE34qq2qFKH1ftVQrouO4/3tT9DRSGuKh33UZRzDm+H/wjDqjlPLiOrw3lf/sMRNEGihJyLi1FD97ihjexuX3PDyBURhLq6TQQrzhIwXyRdvo/GlIr3APKCEUkT9/RHHrFAbFfJCnQl/5hLKBWoSTRptV+kIh92EA++CVjX2eu9PvoNqS74uxBUkE2OTlij75zJsapJId3Qs8m1eTXyFdBUTB29FBLoM/iXDxo5tipg9CoIcQyWso3Gm/UTjpyoDj5LmQagvRo9PkZ7NpRTIydOgsI/W0Tj0SInaS+u5BpCNKjUT75M8gtQTFxf+vehwX5ahpYZZQnwrKTOvYaXseOyh2oKNFb87uVeUEF47mQowj+yGlvjNXcRCUR0STXJY1Tr2gz+g65iR+hlhPJc6juoTn81aa68LeZhIQX8I6QwAPBJCTGA6BzM5eAdZfvaJIYd0BwjqLKZyPzEq9gd5cbZBxErsiOsQguX68uURagSATheFTyDN84ujnXBke5ceo8+1D0wiQkSgmUG4LMHNXjP2TNv+xAAj6edyaKljb/xiQkyvEKGlJG3hFo2+/h/BR7D0q+XVCXO4dJSJQD5HfHrGIOJOHeEc0Yk6GPD88apXjGVBzwJA7xG6vkO1Ilyv2mvFvtvqaE/l1DhH8f7oidIFC8saAyCYlyAtaYk97ssZnzmYRESSE+sOdhHwl+M5OQmG+vZYfVJVmvy0Py2xa8SpBJSJQb4vMFzaXIBXJAbAMvh0Wwh0lIVAJAVgr4zBtwXdbgRVWovUTgBrIgop44Ag7pynW39e/LJCQkKgP/BTwUobIIDirVAAAAAElFTkSuQmCC";
		return Base64.getDecoder().decode(imgDateString);
	}
	
	/**
	 * Treats the whole file as UTF-8 text, takes everything from index GetTmpFileBytes() - 1 to
	 * the end, aligns it with JudgeExtendString and Base64-decodes the result. A file that ends at
	 * or before that index, or a decode failure (logged), gives an empty array, which ReadFile then
	 * fails to parse and reports as an empty string.
	 */
	private byte[] subJsonStringFromImage(byte[] imgBytes) {
        String imgByteString = new String(imgBytes, Charset.forName("UTF-8"));
        int imgByteLength = imgByteString.length();
		int startIndex = GetTmpFileBytes() - 1;
		if (imgByteLength <= startIndex) {
			return new byte[0];
		}
		String _jsonString = imgByteString.substring(startIndex, imgByteLength);

		String validJsonString = JudgeExtendString(_jsonString);
		byte[] validJsonBytes = new byte[0];

        Base64.Decoder decoder = Base64.getDecoder();
        try{
            validJsonBytes = decoder.decode(validJsonString);
        }
        catch (Exception e) {
	        Log.e(LOG_ERROR_TAG, e.getMessage());
        }

        return validJsonBytes;
	}
	
	/**
	 * Scans every external media-store entry whose MIME type is image/png and returns the content
	 * URI of the first one whose display name equals filename plus ".png". It returns null when
	 * none matches. Names are matched row by row in Java rather than in the query.
	 */
	public Uri FindFile(String filename){
		Uri uri = MediaStore.Files.getContentUri("external");
		String selectionMimeType = MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
		String mimeType = "image/png";
		String[] selectionArgs = { mimeType };
		
		Cursor cursor = _contentResolver.query(MediaStore.Files.getContentUri("external"),
				null,
				selectionMimeType,
				selectionArgs, null);
		
		while (cursor.moveToNext()){
			String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
			// Only an exact, case-sensitive match with the ".png" suffix counts; if several rows
			// match, the first one wins.
			if (displayName != null && displayName.equals(filename + ".png")){
				final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
				long id = cursor.getLong(columnIndex);
				cursor.close();
				
				// The id is appended to the generic external Files URI, not the Images URI that
				// the SaveFile methods insert into.
				return ContentUris.withAppendedId(uri, id);
			}
		}
		cursor.close();
		
		return null;
	}
	
	/**
	 * Must be called before any other instance method; a later call replaces the resolver.
	 */
	public void Init(Context context) {
		_contentResolver = context.getContentResolver();
	}
	
	/**
	 * Returns the stored JSON re-serialized by JSONObject. It returns an empty string when the
	 * file is missing or unreadable, or when its payload does not parse as a JSON object.
	 */
	public String ReadFile(String filename){
		String jsonString = "";

		Uri resultUri = FindFile(filename);
		if (resultUri == null) {
            Log.e(TAG, filename + " not found!!!");
			return jsonString;
		}

		InputStream inputStream = null;
		try {
			inputStream = _contentResolver.openInputStream(resultUri);
			byte[] imgBytes = new byte[inputStream.available()];

			inputStream.read(imgBytes);
			inputStream.close();

			byte[] jsonBytes = subJsonStringFromImage(imgBytes);
			String validJsonString = new String(jsonBytes, Charset.forName("UTF-8"));

			try {
				// Parsing makes sure the payload is a JSON object; toString returns it in
				// JSONObject's compact form, so the spacing of the saved text is not kept.
				JSONObject jsonObject = new JSONObject(validJsonString);
				jsonString = jsonObject.toString();
			} catch (JSONException e) {
			    e.printStackTrace();
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	/**
	 * Creates a PNG media-store entry with the given display name and writes no content to it; it
	 * returns without any change when FindFile already sees a match.
	 */
	public void SaveFile(String filenName){
		Uri fileUri = FindFile(filenName);
		if (fileUri != null){
			// file already exists
			return;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,   filenName);
		contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
		contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		_contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
	}

	/**
	 * Only writes a new entry; an existing match is left untouched, so this never overwrites saved
	 * data.
	 */
	public void SaveFile(String filename, String jsonString){
		Uri fileUri = FindFile(filename);
		if (fileUri != null) {
			// file already exists
			return;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
		contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		Uri insertedUri = _contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		try {
			OutputStream outputStream = _contentResolver.openOutputStream(insertedUri);

			// Placeholder image, then the Base64 payload, then the payload length as text
			outputStream.write(CreateImage());
			// getBytes() uses the platform default charset, while ReadFile decodes with UTF-8.
			byte[] jsonBytes = jsonString.getBytes();

			Base64.Encoder encoder = Base64.getEncoder();
			byte[] encodeBytes = encoder.encode(jsonBytes);
			outputStream.write(encodeBytes);
			int encodeBytesLen = encodeBytes.length;
			// Written as decimal text after the payload, for example "4" after "e30=";
			// JudgeExtendString relies on this suffix being 1 to 4 digits when it trims the tail
			// on read.
			String createMarkIndex = Integer.toString(encodeBytesLen);
			outputStream.write(createMarkIndex.getBytes());

			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
}
