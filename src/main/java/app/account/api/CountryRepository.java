/*
 * Caches and loads the country list as JSON text files in the app cache directory, one file per
 * language, named after the language with a .txt suffix. saveCountryCache writes a list, and
 * loadCountryList reads the file for the current xn_language string. When nothing is read,
 * loadCountryList falls back to the built-in data from CountryData.makeCountryData. The instance
 * methods run each static method on a new thread, so results and errors reach the callback off the
 * caller's thread.
 */
package app.account.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.account.CountryService;
import app.auth.request.ApiCallback;
import app.account.session.AppConfig;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.CountryListReq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class CountryRepository implements CountryService {

    public static void saveCountryCache(CountryData result, Context context) {
        // Does nothing for a null result or an empty list, because the file name comes from the
        // first country's language.
        if (result != null && result.countries != null && result.countries.size() > 0) {
            Gson gson = new Gson();
            String country = gson.toJson(result);
            String path = context.getCacheDir().getAbsolutePath();
            // Example: a first country with language en gives en.txt, the same name
            // loadCountryList builds when its xn_language string is en.
            String fileName = result.countries.get(0).language + ".txt";
            try {
                File directory = new File(path);
                if (!directory.exists()) {
                    directory.mkdir();
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", e + "");
            }
            try {
                File file = new File(path + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The write below uses this path with a separator; missing parent directories are
            // created before the file.
            path = path + "/" + fileName;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    File dir = new File(file.getParent());
                    dir.mkdirs();
                    file.createNewFile();
                }
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                // Truncating first keeps a shorter JSON from leaving the tail of an older, longer
                // one; rwd mode writes content through to storage on each write.
                raf.setLength(0);
                raf.write(country.getBytes());
                raf.close();
            } catch (Exception e) {
                Log.d("com.palm.id.log", "Error on write File:" + e);
            }
        }
    }


    public static void loadCountryList(Context context, ApiCallback callback) {
        CountryListReq requestParams = new CountryListReq();
        requestParams.appId = AppConfig.INSTANCE.appId;
        requestParams.language = context.getResources().getString(R.string.xn_language);

        String filePath = context.getCacheDir().getAbsolutePath() + "/" + requestParams.language + ".txt";
        StringBuilder stringBuilders = new StringBuilder();
        try {
            File file = new File(filePath);
            // A directory at that path yields no text, which leads to the fallback data below.
            if (file.isDirectory()) {
                Log.d("com.palm.id.log", filePath+",The File doesn't not exist.");
            } else {
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputReader = new InputStreamReader(inputStream);
                BufferedReader buffReader = new BufferedReader(inputReader);
                String line;
                // Lines are joined without separators; Gson's default output is a single line, so
                // a file written by saveCountryCache reads back whole.
                while ((line = buffReader.readLine()) != null) {
                    stringBuilders.append(line);
                }
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("com.palm.id.log", filePath+",The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("com.palm.id.log", e.getMessage());
        }

        String cacheJson = stringBuilders.toString();
        // An empty string covers a missing file, a directory at the path, and an empty file.
        if (TextUtils.isEmpty(cacheJson)) {
            callback.deliverResult(CountryData.makeCountryData(context));
        } else {
            try {
                final Gson gson = new Gson();
                CountryData result = gson.fromJson(cacheJson, CountryData.class);
                // Clears any selection stored with the cached list so each load starts with
                // nothing selected.
                for (CountryData.Country country : result.countries) {
                    country.isSelected = false;
                }

                callback.deliverResult(result);
            } catch (Exception e) {
                // Malformed JSON, or a result with no countries list, reports an error here rather
                // than falling back to the built-in data.
                callback.showError(null, null);
            }
        }
    }

    public void fetchCountryList(Context context, ApiCallback<CountryData> callback) {
        new Thread(() -> loadCountryList(context, callback)).start();
    }

    public void cacheCountryAsync(Context context, CountryData result) {
        new Thread(() -> saveCountryCache(result, context)).start();
    }
}
