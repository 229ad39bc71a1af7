/*
 * Turns a Base64 string into text by Base64-decoding it and then inflating it twice with nested
 * zlib streams. getStream builds that chain and returns a line reader, and getString drains it
 * into one string. main runs the chain on a sample string and prints each row, the row count and a
 * size ratio.
 */
package esac.archive.pla.sl.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

import javax.xml.bind.DatatypeConverter;

class MaskInflater{

    /**
     * Set once by the constructor and reread by every getStream call.
     */
    private String encodedStr;

    public MaskInflater(String encoded){
        this.encodedStr = encoded;
    }

    public String getString() throws Exception{

        // Line terminators are dropped, so row boundaries are lost in the result.
        StringBuffer buff = new StringBuffer();

        String line;

        // Closing the reader also closes the inflater streams it wraps.
        try (BufferedReader reader = getStream()) {
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
        }

        return buff.toString();
    }

    public BufferedReader getStream() throws Exception{

        ByteArrayInputStream bytesIn=new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(this.encodedStr));

        // The mask is deflated twice, so it is inflated twice
        InflaterInputStream firstInflater = new InflaterInputStream(bytesIn);
        InflaterInputStream secondInflater = new InflaterInputStream(firstInflater);

        // Each call builds a fresh chain, so reading always restarts at the first row.
        return new BufferedReader(new InputStreamReader(secondInflater, "UTF-8"));
    }

    public static void main(String[] args){
        try{
            String encodedStr = "eNqruGVsoMBXsPAj70KG9U7OJQ2uCxX9GlZdEJBXCFMMVBMqU9734OBijmgLIdkHIQEcDD/zo8UAChoTJA==";
            MaskInflater inflater = new MaskInflater(encodedStr);
            BufferedReader br = inflater.getStream();
            String row;
            int maskLength = 0;
            int rows = 0;
            while ((row = br.readLine())!= null){
                System.out.println(row + "; " + row.length());
                maskLength += row.length();
                rows++;
            }
            System.out.println("\nRows " + rows);
            System.out.println("\nEncoded String size: " + encodedStr.length());
            System.out.println("Mask String size: " + maskLength);
            // For example, an 80-character encoding of a 400-character mask gives 1 - 80/400 =
            // 0.8.
            System.out.println("Compression of: " + (1 - (1.0 * encodedStr.length()) / maskLength));

        }catch(Exception e){
            System.out.println("Ooops: " + e);
        }
    }

}
