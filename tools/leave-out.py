# Regenerates tools/excluded-sources.txt: compiles (mvn compile), adds each source file with a compile error
# (and each class whose supertypes kotlinc cannot resolve) with its first error, and repeats until the build
# is green. Usage: python3 tools/leave-out.py [PROJECT_DIR] [reset]   (reset: start from an empty list)
import subprocess, re, os, sys
os.chdir(sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
LIST='tools/excluded-sources.txt'
def load():
    d={}
    if os.path.exists(LIST):
        for l in open(LIST):
            s=l.split('#')[0].strip()
            if s: d[s]=l.split('#',1)[1].strip() if '#' in l else ''
    return d
def save(d):
    with open(LIST,'w') as f:
        f.write('# Sources under src/main/java that the build leaves out for now (tools/BuildTool.java reads this list).\n')
        f.write('# One path a line, with the first compile error that keeps it out.\n')
        for k in sorted(d): f.write(f'{k}  # {d[k]}\n')
src='src/main/java/'
allfiles=set()
for r,_,fs in os.walk(src):
    for f in fs: allfiles.add(os.path.join(r,f)[len(src):])
def class_file(name):
    name=name.split('<')[0].strip()
    if '.' in name:
        p=name.replace('.','/')
        for ext in ('.java','.kt'):
            if p+ext in allfiles: return p+ext
    # simple name
    for f in allfiles:
        if os.path.basename(f).rsplit('.',1)[0]==name.split('.')[-1]: return f
    return None
it=0
if len(sys.argv)>2 and sys.argv[2]=='reset': save({})
while True:
    it+=1
    r=subprocess.run(['mvn','-B','compile'],capture_output=True,text=True)
    out=r.stdout+r.stderr
    open(f'target/loop{it}.log','w').write(out)
    if r.returncode==0: print('GREEN after',it); break
    d=load(); new={}
    for m in re.finditer(r'\[ERROR\] '+re.escape(os.getcwd())+r'/target/app-src/(\S+?\.(?:kt|java))[:\s]+\[?\(?(\d+)[,:\s]+(\d+)\]?\)?\s*(.*)', out):
        f,msg=m.group(1),m.group(4)
        if f not in d and f not in new: new[f]=msg[:150]
    for m in re.finditer(r'class ([\w.]+), unresolved supertypes: (.*)', out):
        f=class_file(m.group(1))
        if f and f not in d and f not in new: new[f]='unresolved supertype '+m.group(2)[:100]
    if not new:
        print('stuck at', it); print(out[-3000:]); sys.exit(1)
    d.update(new); save(d)
    print(it, 'excluded +', len(new), 'total', len(d), flush=True)
