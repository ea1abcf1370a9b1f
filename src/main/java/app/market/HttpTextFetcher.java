package app.market;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTextFetcher {
    /**
     * Reads only urls[0] and appends "\n" after each line, decoded with the platform default
     * charset. Any exception, including an empty array, is swallowed and whatever was read so far
     * is returned, possibly empty. The call blocks on network I/O. Each call's client is shut
     * down at the end, which also releases its connection.
     */
    public StringBuilder fetchText(String... urls){
        StringBuilder stringBuilder = new StringBuilder();
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {

            HttpGet httpGet = new HttpGet(urls[0]);
            HttpResponse httpResponse = httpClient.execute(httpGet);


            HttpEntity httpEntity = httpResponse.getEntity();

            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpEntity);

            InputStream inputStream = bufferedHttpEntity.getContent();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line+"\n");
            }
        }catch(Exception e){

        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return stringBuilder;

    }

}
