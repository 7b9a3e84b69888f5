/*
 * Uploads local files into one folder of an OSS bucket, with the endpoint, key, secret, bucket,
 * folder name and then the file paths as arguments. It creates the folder through StorageFolders,
 * opens the bucket's root folder and that sub folder, and uploads each file. For each file it
 * prints the object's name and ETag, then the root's sub folders, and then whether each uploaded
 * name now exists.
 */
import com.aliyun.openservices.oss.OSSClient;
import io.loli.aliyun.oss.OssUtils;
import io.loli.aliyun.oss.StorageFile;
import io.loli.aliyun.oss.StorageFolder;
import io.loli.aliyun.oss.utils.StorageFolders;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 示例: ENDPOINT KEY SECRET BUCKET FOLDER FILE...
 *
 */
public class Example {
	public static void main(String[] args) throws Exception {
		OSSClient client = OssUtils.getClient(args[0], args[1], args[2]);
		// The StorageFile with key "" stands for the bucket's root, so the new folder sits
		// directly under it.
		StorageFolders.getInstance(args[1], args[2]).createFolder(new StorageFile(client, args[3], ""), args[4]);
		StorageFolder root = StorageFolder.getRootFolder(client, args[3]);
		StorageFolder folder = root.getSubFolder(args[4]);
		for (int i = 5; i < args.length; i++) {
			Path file = Paths.get(args[i]);
			// createSubFile keys the object by the folder's full name plus the local file name,
			// which is what this line prints.
			System.out.println(folder.getFolderFullName() + "/" + file.getFileName() + " " + folder.createSubFile(file).getETag());
		}
		System.out.println("folders: " + root.getSubFolders().keySet());
		for (int i = 5; i < args.length; i++) {
			String name = Paths.get(args[i]).getFileName().toString();
			System.out.println(name + " exists: " + folder.checkSubFileExists(name));
		}
	}
}
