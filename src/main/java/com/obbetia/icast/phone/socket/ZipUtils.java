/*
 * Packs a list of files into one zip archive on disk, and unpacks a zip archive into a directory.
 * fileToZip copies each file's bytes into its own entry, named by the file's bare name, through a
 * shared 10 KB buffer. unzip walks the archive's entries in order, rejects any entry whose
 * resolved path leaves the target directory, creates the needed folders and copies each file entry
 * out in 1 KB chunks.
 */
package com.obbetia.icast.phone.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 文件打包成zip流
     *
     * @param srcFiles   源文件集合
     * @param zipDir     临时压缩包存放路径
     * @param zipName    临时压缩包名称;不带后缀名
     */
    public static boolean fileToZip(List<File> srcFiles, String zipDir, String zipName) {
        boolean flag = false;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream fin = null;
        BufferedInputStream origin = null;
        try {
            // The archive path is zipDir, a slash, zipName and ".zip"; for example "/tmp" and
            // "pics" give "/tmp/pics.zip", and a file already there is overwritten.
            File zipFile = new File(zipDir + "/" + zipName + ".zip");
            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            int count;
            byte data[] = new byte[1024 * 10];
            // Entries carry only the file name, so the archive is flat, and two sources with the
            // same name make putNextEntry throw a ZipException, which surfaces below as a
            // RuntimeException.
            for (int i = 0; i < srcFiles.size(); i++) {
                //创建zip实体,并添加进压缩包
                ZipEntry zipEntry = new ZipEntry(srcFiles.get(i).getName());
                //写入压缩包中
                zos.putNextEntry(zipEntry);
                //写入文件的方法
                fin = new FileInputStream(srcFiles.get(i));
                origin = new BufferedInputStream(fin, 1024 * 10);
                while ((count = origin.read(data, 0, 1024 * 10)) != -1) {
                    zos.write(data, 0, count);
                }
            }
            // Reached only after every file is copied; IO failures are rethrown unchecked, so a
            // caller sees either true or an exception.
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (zos != null) {
                    // Closing the zip stream finishes the last entry and writes the central
                    // directory, so the file is a complete zip only after this.
                    zos.close();
                }
                if (fin != null) {
                    fin.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return flag;
    }

    /**
     * 解压
     *
     * @param zipPath       接收的zip压缩包路径
     * @param descPath      zip解压后存放的路径
     */
    public static void unzip(String zipPath, String descPath) throws IOException {
        File zipFile = new File(zipPath);
        File targetDir=new File(descPath);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            targetDir.mkdirs();
        }

        final int BUFF_SIZE = 1024;
        byte[] buf = new byte[BUFF_SIZE];

        ZipFile zip = new ZipFile(zipFile);
        Enumeration entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            String outPath = descPath+ File.separator + zipEntryName;
            File destFile = new File(outPath);
            // 拒绝解压到目标目录之外的条目
            String canonicalTargetDir = targetDir.getCanonicalPath() + File.separator;
            // Canonical paths resolve "..", so an entry named "../x.txt" lands outside descPath
            // and aborts the whole unzip; the trailing separator stops a sibling such as "out2"
            // from matching a target "out".
            if (!destFile.getCanonicalPath().startsWith(canonicalTargetDir)) {
                throw new IOException("Illegal zip entry: " + zipEntryName);
            }

            // 创建条目所在的父目录
            int lastIndexOf = outPath.lastIndexOf(File.separator);
            // The parent folder is everything before the last separator, e.g. descPath "/d" and
            // entry "a/b.txt" give "/d/a", so nested files can be written even without a directory
            // entry for them.
            String substring = "";
            if (lastIndexOf != -1){
                substring = outPath.substring(0, lastIndexOf);
            }

            File file = new File(substring);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            if (entry.isDirectory()) {
                destFile.mkdirs();
                continue;
            }
            // 如果是文件，就先创建一个文件，然后用io流把内容copy过去
            if (destFile.exists()) {
                new SecurityManager().checkDelete(outPath);
                destFile.delete();
            }
            // Each file entry gets its own output stream, flushed and closed before the next entry
            // is read.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
            InputStream is = new BufferedInputStream(zip.getInputStream(entry));
            int readLen = 0;
            while ((readLen = is.read(buf, 0, BUFF_SIZE)) != -1) {
                os.write(buf, 0, readLen);
            }
            os.flush();
            os.close();
        }
    }
}
