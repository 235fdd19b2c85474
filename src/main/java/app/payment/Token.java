/*
 * Holds the token kinds that an HTML tokenizer hands to a tree builder, using jsoup's Attribute
 * and Attributes types. Each subclass sets its TokenType in its constructor and implements reset,
 * which clears its fields and returns the same object so that one instance can be reused across
 * tokens. Tag tokens build up their name and attributes piece by piece. Name characters are
 * appended, an attribute's name and value wait in pending fields, and finishAttribute turns them
 * into an Attribute and clears them for the next one.
 */
package app.payment;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.BooleanAttribute;

/**
 * Tokens used by the HTML parser.
 */
public abstract class Token {
    public Token.TokenType type;

    /**
     * The private constructor limits subclasses to the classes nested in Token.
     */
    private Token() {
    }

    abstract Token reset();

    public static enum TokenType {
        Doctype,
        StartTag,
        EndTag,
        Comment,
        Character,
        EOF;

        private TokenType() {
        }
    }

    public static final class CharacterToken extends Token {
        public String data;

        CharacterToken() {
            this.type = Token.TokenType.Character;
        }

        Token reset() {
            this.data = null;
            return this;
        }

        public final String toString() {
            return this.data;
        }
    }

    public static final class CommentToken extends Token {
        public final StringBuilder comment = new StringBuilder();
        public boolean bogus = false;

        CommentToken() {
            this.type = Token.TokenType.Comment;
        }

        Token reset() {
            // Deleting the contents keeps the same StringBuilder, as the final field requires.
            this.comment.delete(0, this.comment.length());
            this.bogus = false;
            return this;
        }

        public final String toString() {
            // Renders in markup form, so text x becomes <!--x-->.
            return "<!--" + this.comment.toString() + "-->";
        }
    }

    public static final class EofToken extends Token {
        EofToken() {
            this.type = Token.TokenType.EOF;
        }

        Token reset() {
            return this;
        }
    }

    public static final class EndTagToken extends Token.TagToken {
        public EndTagToken() {
            this.type = Token.TokenType.EndTag;
        }

        public final String toString() {
            return "</" + this.name() + ">";
        }
    }

    public static final class StartTagToken extends Token.TagToken {
        StartTagToken() {
            this.attributes = new Attributes();
            this.type = Token.TokenType.StartTag;
        }

        Token reset() {
            super.resetTag();
            // The base resetTag leaves attributes null, whereas a reset start tag always holds an
            // empty Attributes.
            this.attributes = new Attributes();
            return this;
        }

        public final Token.TagToken resetTag() {
            super.resetTag();
            this.attributes = new Attributes();
            return this;
        }

        final Token.StartTagToken setNameAndAttributes(String name, Attributes attributes) {
            this.tagName = name;
            this.attributes = attributes;
            return this;
        }

        public final String toString() {
            // Attributes are printed only when there is at least one, so a div with none gives
            // <div>.
            return this.attributes != null && this.attributes.size() > 0?"<" + this.name() + " " + this.attributes.toString() + ">":"<" + this.name() + ">";
        }
    }

    public static final class DoctypeToken extends Token {
        public final StringBuilder name = new StringBuilder();
        public final StringBuilder publicIdentifier = new StringBuilder();
        public final StringBuilder systemIdentifier = new StringBuilder();
        boolean forceQuirks = false;

        DoctypeToken() {
            this.type = Token.TokenType.Doctype;
        }

        Token reset() {
            this.name.delete(0, this.name.length());
            this.publicIdentifier.delete(0, this.publicIdentifier.length());
            this.systemIdentifier.delete(0, this.systemIdentifier.length());
            this.forceQuirks = false;
            return this;
        }
    }

    public abstract static class TagToken extends Token {
        public Attributes attributes;
        protected String tagName;
        StringBuilder attributeValue;
        /**
         * hasEmptyValue and hasAttributeValue decide what finishAttribute builds, and both are
         * cleared after each attribute.
         */
        boolean hasEmptyValue;
        boolean hasAttributeValue;
        String pendingAttributeName;
        public boolean selfClosing;

        TagToken() {
            this.attributeValue = new StringBuilder();
            this.hasEmptyValue = false;
            this.hasAttributeValue = false;
            this.selfClosing = false;
        }

        Token reset() {
            return this.resetTag();
        }

        public Token.TagToken resetTag() {
            this.tagName = null;
            this.pendingAttributeName = null;
            if (this.attributeValue != null) {
                this.attributeValue.delete(0, this.attributeValue.length());
            }

            this.hasEmptyValue = false;
            this.hasAttributeValue = false;
            this.selfClosing = false;
            // Attributes are left null here, and finishAttribute creates them again when needed.
            this.attributes = null;
            return this;
        }

        final void finishAttribute() {
            // Attributes are created lazily because resetTag may leave them null.
            if (this.attributes == null) {
                this.attributes = new Attributes();
            }

            if (this.pendingAttributeName != null) {
                Attribute attribute;
                // A collected value wins. With none, an explicit empty value gives "", and a bare
                // name gives a BooleanAttribute, as in <input disabled>.
                if (this.hasAttributeValue) {
                    attribute = new Attribute(this.pendingAttributeName, this.attributeValue.toString());
                } else if (this.hasEmptyValue) {
                    attribute = new Attribute(this.pendingAttributeName, "");
                } else {
                    attribute = new BooleanAttribute(this.pendingAttributeName);
                }

                this.attributes.put(attribute);
            }

            this.pendingAttributeName = null;
            this.hasEmptyValue = false;
            this.hasAttributeValue = false;
            if (this.attributeValue != null) {
                this.attributeValue.delete(0, this.attributeValue.length());
            }

        }

        public final String name() {
            // Validate.isFalse throws when the name is null or empty, so name works only after at
            // least one character has been set or appended.
            Validate.isFalse(this.tagName == null || this.tagName.length() == 0);
            return this.tagName;
        }

        public final Token.TagToken setTagName(String name) {
            this.tagName = name;
            return this;
        }

        final void appendTagName(String append) {
            // Appends to any existing name, so di plus v gives div. A null name is replaced rather
            // than concatenated.
            this.tagName = this.tagName == null?append:this.tagName.concat(append);
        }

        final void appendTagChar(char append) {
            String append2 = String.valueOf(append);
            this.tagName = this.tagName == null?append2:this.tagName.concat(append2);
        }
    }
}
