// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** Named values; fill replaces each ${name} by its value, expanding ${...} inside values in turn. */
public class ReplacementMapper {

    private final Map<String, String> mVariables = new HashMap<String, String>();

    public ReplacementMapper duplicate() {
        ReplacementMapper zCopy = new ReplacementMapper();
        zCopy.mVariables.putAll(mVariables);
        return zCopy;
    }

    public boolean containsVariable(String in_Name) {
        return mVariables.containsKey(in_Name);
    }

    public String getVariable(String in_Name) {
        return mVariables.get(in_Name);
    }

    public void setVariable(String in_Name, String in_Value) {
        mVariables.put(in_Name, in_Value);
    }

    public Collection<String> getVariableNames() {
        return mVariables.keySet();
    }

    public String[] getSortedVariableNames() {
        return mVariables.keySet().stream().sorted().toArray(String[]::new);
    }

    public String fill(String in_Text) throws ReplacementException {
        return fill(in_Text, new ArrayDeque<String>());
    }

    private String fill(String in_Text, Deque<String> inout_Expanding) throws ReplacementException {
        StringBuilder zResult = new StringBuilder();
        int nFrom = 0;
        for ( int nStart; (nStart = in_Text.indexOf("${", nFrom)) >= 0; ) {
            int nEnd = in_Text.indexOf('}', nStart);
            if ( nEnd < 0 ) {
                break;
            }
            String zName = in_Text.substring(nStart + 2, nEnd);
            if ( ! mVariables.containsKey(zName) ) {
                throw new ReplacementException("unknown variable: " + zName);
            }
            if ( inout_Expanding.contains(zName) ) {
                throw new ReplacementException("variable refers to itself: " + zName);
            }
            inout_Expanding.push(zName);
            zResult.append(in_Text, nFrom, nStart).append(fill(mVariables.get(zName), inout_Expanding));
            inout_Expanding.pop();
            nFrom = nEnd + 1;
        }
        return zResult.append(in_Text.substring(nFrom)).toString();
    }
}
