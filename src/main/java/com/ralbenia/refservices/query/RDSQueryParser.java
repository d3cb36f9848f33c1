package com.ralbenia.refservices.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the RDS query language into an RDSQuery:
 * <pre>
 * query     : select | PreCompiledSelect name ( @p, ... ) { select }
 * select    : SELECT names FROM names [WHERE or] [ORDER BY names]
 * or        : and {OR and}
 * and       : condition {AND condition}
 * condition : ( or ) | name op value | name BETWEEN value AND value
 *           | name [NOT] IN ( value, ... ) | name [NOT] IN ( select )
 * value     : "text" | 'text' | @name | true | false | word
 * </pre>
 * Keywords are case-insensitive; names keep dots and wildcards (*). Unquoted values stay Strings,
 * true and false become Booleans. One parser serves many queries: init, then getRDSQuery.
 */
public class RDSQueryParser {
    /** One token: a quoted string, an operator or punctuation, or a word. */
    private static final Pattern TOKEN = Pattern.compile(
            "\\G\\s*(\"[^\"]*\"|'[^']*'|[!<>]=|![<>]|[=<>(),{}]|[^\\s\"'(),{}=<>!]+)");
    /** The first characters of tokens that are not names. */
    private static final String SYMBOLS = "\"'(),{}=<>!";

    private String text;
    private List<String> tokens;
    private int pos;

    /**
     * Sets the text that the next getRDSQuery call parses.
     */
    public void init(String text) {
        this.text = text;
    }

    /**
     * Parses the text given to init.
     *
     * @throws ParseException if the text is null or not a query
     */
    public Query getRDSQuery() throws ParseException {
        if (text == null) {
            throw new ParseException("No query text");
        }
        tokens = new ArrayList<String>();
        pos = 0;
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.find()) {
            tokens.add(m.group(1));
            end = m.end();
        }
        if (text.substring(end).trim().length() > 0) {
            throw new ParseException("Unreadable text at " + end + " in: " + text);
        }
        RDSQuery query;
        if (accept("PreCompiledSelect")) {
            name();
            expect("(");
            List<String> parameters = new ArrayList<String>();
            do {
                parameters.add(name().replaceFirst("^@", ""));
            } while (accept(","));
            expect(")");
            expect("{");
            query = select();
            query.setParameters(parameters);
            expect("}");
        } else {
            query = select();
        }
        if (pos < tokens.size()) {
            throw error("end of query");
        }
        return query;
    }

    private RDSQuery select() throws ParseException {
        RDSQuery query = new RDSQuery();
        expect("SELECT");
        query.setSelectColumns(columns());
        expect("FROM");
        do {
            query.addFrom(name());
        } while (accept(","));
        if (accept("WHERE")) {
            query.setFilter(or());
        }
        if (accept("ORDER")) {
            expect("BY");
            query.setOrderByColumns(columns());
        }
        return query;
    }

    private Column[] columns() throws ParseException {
        List<Column> columns = new ArrayList<Column>();
        do {
            columns.add(new Column(name()));
        } while (accept(","));
        return columns.toArray(new Column[0]);
    }

    private RDSQueryFilter or() throws ParseException {
        RDSQueryFilter filter = and();
        while (accept("OR")) {
            filter = new RDSOrQueryFilter(filter, and());
        }
        return filter;
    }

    private RDSQueryFilter and() throws ParseException {
        RDSQueryFilter filter = condition();
        while (accept("AND")) {
            filter = new RDSAndQueryFilter(filter, condition());
        }
        return filter;
    }

    private RDSQueryFilter condition() throws ParseException {
        if (accept("(")) {
            RDSQueryFilter filter = or();
            expect(")");
            return filter;
        }
        Column column = new Column(name());
        int code = pos < tokens.size() ? RDSArithmaticLeafQueryFilter.OPERATORS.indexOf(tokens.get(pos).toUpperCase()) : -1;
        if (accept("NOT")) {
            expect("IN");
            code = RDSArithmaticLeafQueryFilter.NIN;
        } else if (code < 0) {
            throw error("an operator");
        } else {
            pos++;
        }
        Object value;
        if (code == RDSArithmaticLeafQueryFilter.BETWEEN) {
            ParamList bounds = new ParamList();
            bounds.add(value());
            expect("AND");
            bounds.add(value());
            value = bounds;
        } else if (code >= RDSArithmaticLeafQueryFilter.IN) {
            expect("(");
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase("SELECT")) {
                value = select();
            } else {
                ParamList values = new ParamList();
                do {
                    values.add(value());
                } while (accept(","));
                value = values;
            }
            expect(")");
        } else {
            value = value();
        }
        return new RDSArithmaticLeafQueryFilter(column, code, value);
    }

    private Param value() throws ParseException {
        String token = pos < tokens.size() ? tokens.get(pos) : "";
        if (token.startsWith("\"") || token.startsWith("'")) {
            pos++;
            return new Param(token.substring(1, token.length() - 1));
        }
        token = name();
        if (token.startsWith("@")) {
            return new ParamParam(token.substring(1));
        }
        boolean bool = token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
        return new Param(bool ? Boolean.valueOf(token) : token);
    }

    /** The next token, which must be a word. */
    private String name() throws ParseException {
        if (pos < tokens.size() && SYMBOLS.indexOf(tokens.get(pos).charAt(0)) >= 0) {
            throw error("a name");
        }
        return next();
    }

    private String next() throws ParseException {
        if (pos == tokens.size()) {
            throw error("more text");
        }
        return tokens.get(pos++);
    }

    /** Takes the next token if it is the given word, in any case. */
    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws ParseException {
        if (!accept(word)) {
            throw error(word);
        }
    }

    private ParseException error(String expected) {
        String found = pos < tokens.size() ? "'" + tokens.get(pos) + "'" : "the end";
        return new ParseException("Expected " + expected + " but found " + found + " in: " + text);
    }
}
