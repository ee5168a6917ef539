/*
 * Collects the problems found while checking a mapping, counting them by severity and indexing
 * them by the path of the binding they concern. addProblem is the only writer; the getters report
 * counts, the full list, the problems of one binding, the most severe problem below a group, and a
 * text of the fatal and error descriptions. A result is OK while it holds no fatal and no error
 * problem.
 */
package de.quasavik.core.map;

import de.quasavik.core.map.model.BindingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MappingCheckResult {

    private List<MappingProblem> problems = new ArrayList<MappingProblem>();

    private int fatal = 0;

    private int error = 0;

    private int warning = 0;

    private int info = 0;

    /**
     * Keys are binding paths from getBindingPath; problems without a binding appear only in the
     * flat list.
     */
    private Map<String, List<MappingProblem>> bindingProblemMap = new HashMap<String, List<MappingProblem>>();

    public MappingCheckResult() {
        // nichts
    }

    public boolean isOk() {
        return (this.fatal == 0) && (this.error == 0);
    }

    public int getNumOfFatal() {
        return fatal;
    }

    public int getNumOfError() {
        return error;
    }

    public int getNumOfWarning() {
        return warning;
    }

    public int getNumOfInfo() {
        return info;
    }

    public int getProblemsCount() {
        return this.problems.size();
    }

    public MappingProblem[] getProblems() {
        if (this.problems != null) {
            // toArray fills a new array, so changing it does not change the stored list.
            return this.problems.toArray(new MappingProblem[this.problems.size()]);
        } else {
            return null;
        }
    }

    public List<MappingProblem> getProblems(Binding binding) {
        // Lookup is by path string, so bindings with the same path share one entry.
        List<MappingProblem> problems = this.bindingProblemMap.get(getBindingPath(binding));
        if (problems == null) {
            problems = Collections.emptyList();
        }
        return problems;
    }

    public MappingProblem getWorstProblemWithinBindingGroup(BindingGroup bindingGroup) {
        MappingProblem result = null;

        // The trailing dot limits matches to bindings below the group: for group path "A", key
        // "A.B" matches, while "A" itself and "AB" do not.
        String bindingPathPrefix = getBindingPath(bindingGroup) + ".";
        Set<String> keys = this.bindingProblemMap.keySet();
        for (String bindingPath : keys) {
            if (bindingPath.startsWith(bindingPathPrefix)) {
                List<MappingProblem> problems = this.bindingProblemMap.get(bindingPath);
                for (MappingProblem problem : problems) {
                    // A lower type value counts as worse, and only a strictly lower one replaces
                    // the result; since HashMap order is unspecified, which of several equally
                    // severe problems is returned is not fixed.
                    if (result == null || result.getType() > problem.getType()) {
                        result = problem;
                    }
                }
            }
        }

        return result;
    }

    public String getErrorDescriptionString() {
        StringBuffer result = new StringBuffer();

        if (this.problems != null) {
            boolean first = true;
            Iterator<MappingProblem> it = this.problems.iterator();
            while (it.hasNext()) {
                MappingProblem problem = it.next();
                int type = problem.getType();
                // Only FATAL and ERROR are listed, one per line with no trailing newline. An empty
                // string means there are none.
                if (type == MappingProblem.FATAL || type == MappingProblem.ERROR) {
                    if (first) {
                        first = false;
                    } else {
                        result.append("\n");
                    }
                    result.append(problem.getDescription());
                }
            }
        }

        return result.toString();
    }

    protected void addProblem(MappingProblem problem) {
        this.problems.add(problem);
        // Types outside FATAL to INFO are still stored and listed, but no counter increases.
        switch (problem.getType()) {
        case MappingProblem.FATAL:
            this.fatal++;
            break;
        case MappingProblem.ERROR:
            this.error++;
            break;
        case MappingProblem.WARNING:
            this.warning++;
            break;
        case MappingProblem.INFO:
            this.info++;
            break;
        }

        if (problem.getBinding() != null) {
            String bindingPath = getBindingPath(problem.getBinding());
            List<MappingProblem> problems = this.bindingProblemMap.get(bindingPath);
            if (problems == null) {
                problems = new ArrayList<MappingProblem>();
                this.bindingProblemMap.put(bindingPath, problems);
            }
            problems.add(problem);
        }
    }

    private String getBindingPath(Binding binding) {
        return BindingHelper.getSubPathString(binding, 1, false);
    }

}
