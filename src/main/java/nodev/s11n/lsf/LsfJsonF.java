/*
 * Converts between a JSONObject and an LSF stream: loading pumps parsed events into an LsfJson
 * sink, and saving pumps the JSON into an XML LsfAssembler.
 */
package nodev.s11n.lsf;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

//============================================================================
// LsfJsonF
//============================================================================
public class LsfJsonF
{
  public static JSONObject loadNewFromLsf(InputStream lsf_)
  {
    LsfParser   parser = new LsfParser();
    LsfJson     drain  = new LsfJson();
    
    parser.pump(lsf_, drain);
    
    // The cast fails unless the root the sink built is a JSONObject or null.
    return (JSONObject)drain.json();
  }
  
  public static void saveIntoNew(JSONObject json_, OutputStream lsf_)
  {
    LsfJson.pump(json_, new LsfAssembler(lsf_));
  }
  
} // LsfJsonF
