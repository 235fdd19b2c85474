/*
 * Combines jsoup Evaluators so that one element test depends on several others. AndEvaluator
 * matches only when each evaluator in the list matches and stops at the first miss. OrEvaluator
 * matches as soon as one evaluator matches. Both loop up to count, which is set from the list size
 * only in the collection constructor.
 */
package app.payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.select.Evaluator;

abstract class CombiningEvaluator extends Evaluator {
    final ArrayList<Evaluator> evaluators = new ArrayList<>();
    /**
     * Loops read this snapshot, not evaluators.size(), so evaluators added to the list later are
     * not checked.
     */
    int count = 0;

    CombiningEvaluator() {
    }

    CombiningEvaluator(Collection<Evaluator> evaluators) {
        this();
        this.evaluators.addAll(evaluators);
        this.count = this.evaluators.size();
    }

    final static class AndEvaluator extends CombiningEvaluator {

        AndEvaluator(Collection<Evaluator> evaluators) {
            super(evaluators);
        }

        AndEvaluator(Evaluator... evaluators) {
            this(Arrays.asList(evaluators));
        }

        @Override
        public final boolean matches(Element root, Element element) {
            // With an empty list the loop never runs and the result is true.
            for (int i = 0; i < count; i++) {
                if (!evaluators.get(i).matches(root, element))
                    return false;
            }
            return true;
        }

        @Override
        public final String toString() {
            return StringUtil.join(evaluators, " ");
        }
    }

    final static class OrEvaluator extends CombiningEvaluator {

        /**
         * This constructor leaves the list empty and count at 0, so matches returns false until
         * both are filled.
         */
        OrEvaluator() {
        }

        @Override
        public final boolean matches(Element root, Element element) {
            for (int i = 0; i < count; i++) {
                if (evaluators.get(i).matches(root, element))
                    return true;
            }
            return false;
        }

        @Override
        public final String toString() {
            // The list's own toString is used, giving for example ":or[a, b]".
            return String.format(":or%s", evaluators);
        }
    }

}
