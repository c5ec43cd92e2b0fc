/*
 * Builds ffconcat playlist text in memory and writes it to the cache directory from RootFile.
 * Callers use it in the order clear(), then add() once per segment, then end(). The file is named
 * after the MD5 of the first URL added, and getPath() is non-null only after end() has written it.
 */
package com.lorvinex.ttkvod.play.concat;

import android.content.Context;

import com.lorvinex.file.RootFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class MakeOne {
    private File dir;
    private StringBuilder content;
    private String url,filename,filepath;

    public MakeOne(Context context){
        dir = RootFile.getXyCacheFiles();
    }

    public void clear(){
        this.content = null;
        this.url = null;
        this.filename = null;
        this.filepath = null;
    }

    /**
     * The first URL added since clear() fixes the filename. The header line is written only once,
     * before the first entry.
     */
    public void add(String url,long duration){
        if(this.url == null){
            this.url = url;
            this.filename = name(this.url);
        }
        if(this.content == null){
            this.content = new StringBuilder("ffconcat version 1.0");
            this.content.append("\r\n");
        }
        this.content.append("file " + url);
        this.content.append("\r\n");
        // Duration is milliseconds written as seconds with three decimals. For example, 12000
        // gives "12.000" and 1500 gives "1.500". The product is a float, so very large values lose
        // precision.
        this.content.append("duration " + String.format(Locale.US,"%1$.3f",duration * 0.001f));
        this.content.append("\r\n");
    }

    /**
     * 获取完整文件路径。如果未完成创建，则值为null
     * @return 若获取路径返回null表示文件还未创建
     */
    public String getPath(){
        return this.filepath;
    }

    public File getDir(){
        return this.dir;
    }

    public String getFilename(){
        return this.filename;
    }

    public String name(String url){
        return RootFile.md5(url) + ".ffconcat";
    }

    public void end(){
        try {
            // With nothing added since clear(), no file is written and filepath stays null.
            if((this.filename == null) || (this.content == null)){
                return;
            }
            File one = new File(this.dir,this.filename);
            // false opens the file for overwrite, so an earlier playlist with the same name is
            // replaced.
            try (FileWriter fileWriter = new FileWriter(one,false);
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(content.toString());
            }
            filepath = one.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
