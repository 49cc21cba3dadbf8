/* The lexer of the .dlo object file text format, read by ObjectFileReader. */
package objectfile;

%%

%public
%class Yylex
%type Yytoken
%unicode
%line
%column

%{
    /** Push back the last n characters read, so that they are read again. */
    public void pushBack(int n) { yypushback(n); }

    /** Make a token of the text matched, at the line and column where it starts (from 1). */
    private Yytoken token(Symbol.TokenType type, String text) {
        return new Yytoken(type, text, yyline + 1, yycolumn + 1);
    }
%}

SGN  = [Ss][Gg][Nn]
UNS  = [Uu][Nn][Ss]
REL  = [Rr][Ee][Ll]
WORD = [Ww][Oo][Rr][Dd]
HALF = [Hh][Aa][Ll][Ff]
BYTE = [Bb][Yy][Tt][Ee]
JUMP = [Jj][Uu][Mm][Pp]
NAME = [A-Za-z0-9_.]+

%%

".seg"      { return token(Symbol.TokenType.SEG, yytext()); }
".abs"      { return token(Symbol.TokenType.ABS, yytext()); }
".fixup"    { return token(Symbol.TokenType.FIXUP, yytext()); }
".symdef"   { return token(Symbol.TokenType.SYMDEF, yytext()); }
".linkup"   { return token(Symbol.TokenType.LINKUP, yytext()); }
".start"    { return token(Symbol.TokenType.START, yytext()); }

/* Relocation types, read regardless of case: SgnWord gives SGNWORD. */
({SGN}|{UNS}|{REL})({WORD}|{HALF}|{BYTE}) | {REL}{JUMP}
            { return token(Symbol.TokenType.valueOf(yytext().toUpperCase()), yytext()); }

/* Names are handed on without their $ or #. */
"$"{NAME}   { return token(Symbol.TokenType.SEGNAME, yytext().substring(1)); }
"#"{NAME}   { return token(Symbol.TokenType.SYMNAME, yytext().substring(1)); }

[0-9A-Fa-f]+ | "??"
            { return token(Symbol.TokenType.HEXNUM, yytext()); }

"+"         { return token(Symbol.TokenType.PLUS, yytext()); }
"-"         { return token(Symbol.TokenType.MINUS, yytext()); }
\r?\n       { return token(Symbol.TokenType.EOL, yytext()); }
[ \t]+      { }
<<EOF>>     { return token(Symbol.TokenType.EOF, ""); }
[^]         { return token(Symbol.TokenType.ERROR, yytext()); }
